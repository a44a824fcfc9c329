/*
 * Converts MayaConnectOrderPayload to and from a JSON object with twelve named fields. fromJson
 * reads keys in any order into nullable locals, matching each name against the options table by
 * index, and builds the payload only after the object closes. toJson writes the same twelve names
 * in declaration order. Four delegate adapters taken from the Moshi instance at construction do
 * the per-value work, and items relies on whatever adapter that instance holds for
 * MayaConnectOrderLine.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MayaConnectOrderPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<MayaConnectOrderPayload>() {
    /**
     * Each name's position here is the branch number in fromJson's when, so reordering or
     * inserting a name shifts every later index and must be mirrored there.
     */
    private val options = JsonReader.Options.of(
        "localOrderId", "orderNumber", "supplierId", "distributorMayaConnectId", 
        "retailerConnectId", "retailerName", "retailerMobile", "retailerGstin", 
        "orderDate", "remarks", "totalAmount", "items"
    )
    /**
     * One String adapter is shared by all nine string fields, including remarks.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "localOrderId")
    /**
     * The primitive long and double types are requested so orderDate and totalAmount map to plain
     * JSON numbers; the !! cannot fail because Long and Double both have primitive classes.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "orderDate")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "totalAmount")
    /**
     * The element type is built with Types.newParameterizedType because a plain class literal
     * cannot carry List's type argument.
     */
    private val itemsAdapter: JsonAdapter<List<MayaConnectOrderLine>> = moshi.adapter(Types.newParameterizedType(List::class.java, MayaConnectOrderLine::class.java), emptySet(), "items")

    override fun fromJson(reader: JsonReader): MayaConnectOrderPayload? {
        // Each local stays null until its key appears, so null after the loop means the key was
        // absent; if a key repeats, the later value overwrites the earlier one.
        var localOrderId: String? = null; var orderNumber: String? = null; var supplierId: String? = null
        var distributorMayaConnectId: String? = null; var retailerConnectId: String? = null; var retailerName: String? = null
        var retailerMobile: String? = null; var retailerGstin: String? = null; var orderDate: Long? = null
        var remarks: String? = null; var totalAmount: Double? = null; var items: List<MayaConnectOrderLine>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching options index, or -1 for an unknown name; in that
            // case the name is still unread, so skipName and then skipValue drop the extra field
            // and its value.
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once through unexpectedNull instead of leaving
                // the local unset, so a null value and a missing key raise different errors.
                0 -> localOrderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localOrderId", "localOrderId", reader)
                1 -> orderNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderNumber", "orderNumber", reader)
                2 -> supplierId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supplierId", "supplierId", reader)
                3 -> distributorMayaConnectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distributorMayaConnectId", "distributorMayaConnectId", reader)
                4 -> retailerConnectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retailerConnectId", "retailerConnectId", reader)
                5 -> retailerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retailerName", "retailerName", reader)
                6 -> retailerMobile = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retailerMobile", "retailerMobile", reader)
                7 -> retailerGstin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retailerGstin", "retailerGstin", reader)
                8 -> orderDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderDate", "orderDate", reader)
                9 -> remarks = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remarks", "remarks", reader)
                10 -> totalAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalAmount", "totalAmount", reader)
                11 -> items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        // The required-field checks below run only after the whole object is read; when several
        // keys are missing, the first in constructor order is reported, e.g. {"orderNumber":"A1"}
        // fails on localOrderId.
        reader.endObject()

        return MayaConnectOrderPayload(
            localOrderId = localOrderId ?: throw Util.missingProperty("localOrderId", "localOrderId", reader),
            orderNumber = orderNumber ?: throw Util.missingProperty("orderNumber", "orderNumber", reader),
            supplierId = supplierId ?: throw Util.missingProperty("supplierId", "supplierId", reader),
            distributorMayaConnectId = distributorMayaConnectId ?: throw Util.missingProperty("distributorMayaConnectId", "distributorMayaConnectId", reader),
            retailerConnectId = retailerConnectId ?: throw Util.missingProperty("retailerConnectId", "retailerConnectId", reader),
            retailerName = retailerName ?: throw Util.missingProperty("retailerName", "retailerName", reader),
            retailerMobile = retailerMobile ?: throw Util.missingProperty("retailerMobile", "retailerMobile", reader),
            retailerGstin = retailerGstin ?: throw Util.missingProperty("retailerGstin", "retailerGstin", reader),
            orderDate = orderDate ?: throw Util.missingProperty("orderDate", "orderDate", reader),
            remarks = remarks ?: throw Util.missingProperty("remarks", "remarks", reader),
            totalAmount = totalAmount ?: throw Util.missingProperty("totalAmount", "totalAmount", reader),
            items = items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MayaConnectOrderPayload?) {
        // A null payload throws instead of writing JSON null; wrapping this adapter with
        // nullSafe() is the way to allow null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // All twelve fields are written on every call in this fixed order, since none of them is
        // nullable in the payload.
        writer.beginObject()
        writer.name("localOrderId"); stringAdapter.toJson(writer, value_.localOrderId)
        writer.name("orderNumber"); stringAdapter.toJson(writer, value_.orderNumber)
        writer.name("supplierId"); stringAdapter.toJson(writer, value_.supplierId)
        writer.name("distributorMayaConnectId"); stringAdapter.toJson(writer, value_.distributorMayaConnectId)
        writer.name("retailerConnectId"); stringAdapter.toJson(writer, value_.retailerConnectId)
        writer.name("retailerName"); stringAdapter.toJson(writer, value_.retailerName)
        writer.name("retailerMobile"); stringAdapter.toJson(writer, value_.retailerMobile)
        writer.name("retailerGstin"); stringAdapter.toJson(writer, value_.retailerGstin)
        writer.name("orderDate"); longAdapter.toJson(writer, value_.orderDate)
        writer.name("remarks"); stringAdapter.toJson(writer, value_.remarks)
        writer.name("totalAmount"); doubleAdapter.toJson(writer, value_.totalAmount)
        writer.name("items"); itemsAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MayaConnectOrderPayload)"
}
