/*
 * Converts MayaConnectOrderLine to and from a JSON object of five fields. fromJson reads the keys
 * in any order and matches each one against the options table by index. It decodes each value with
 * the shared string, int or double adapter, and builds the line only once every field has been
 * seen. toJson writes the same five names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON Adapter for [MayaConnectOrderLine].
 */
class MayaConnectOrderLineJsonAdapter(moshi: Moshi) : JsonAdapter<MayaConnectOrderLine>() {
    /**
     * Index order matters here: selectName returns 0 for productId up to 4 for scheme, and the
     * when branches in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "productId", "productName", "quantity", "rate", "scheme"
    )
    
    /**
     * One String adapter serves productId, productName and scheme.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "productId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "quantity")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "rate")

    override fun toString(): String = "GeneratedJsonAdapter(MayaConnectOrderLine)"

    override fun fromJson(reader: JsonReader): MayaConnectOrderLine {
        // Each local starts null, so a key absent from the JSON is still null after the loop and
        // fails in the constructor call.
        var productId: String? = null
        var productName: String? = null
        var quantity: Int? = null
        var rate: Double? = null
        var scheme: String? = null

        reader.beginObject()
        // A repeated key overwrites the value that was read earlier.
        while (reader.hasNext()) {
            // selectName returns the matched index, or -1 with the name left unread, so the -1
            // branch skips both name and value. An extra key such as "note" is therefore ignored.
            when (reader.selectName(options)) {
                // An explicit JSON null throws here instead of counting as missing.
                0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "productId", reader)
                1 -> productName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productName", "productName", reader)
                2 -> quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity", "quantity", reader)
                3 -> rate = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rate", "rate", reader)
                4 -> scheme = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scheme", "scheme", reader)
                -1 -> {
                    // Unknown key: skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All properties are required
        return MayaConnectOrderLine(
            productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
            productName = productName ?: throw Util.missingProperty("productName", "productName", reader),
            quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader),
            rate = rate ?: throw Util.missingProperty("rate", "rate", reader),
            scheme = scheme ?: throw Util.missingProperty("scheme", "scheme", reader)
        )
    }

    /**
     * Rejects a null line instead of writing JSON null; the field order matches the options table.
     */
    override fun toJson(writer: JsonWriter, value_: MayaConnectOrderLine?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productId")
        stringAdapter.toJson(writer, value_.productId)
        
        writer.name("productName")
        stringAdapter.toJson(writer, value_.productName)
        
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        
        writer.name("rate")
        doubleAdapter.toJson(writer, value_.rate)
        
        writer.name("scheme")
        stringAdapter.toJson(writer, value_.scheme)
        
        writer.endObject()
    }
}
