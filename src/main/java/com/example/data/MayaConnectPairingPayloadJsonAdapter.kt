/*
 * Converts MayaConnectPairingPayload to and from a six-key JSON object. fromJson accepts the keys
 * in any order and requires all five strings to be present and non-null. It tracks only
 * requireApproval in a bit mask, because that is the one property with a default. If that key was
 * read, the payload is built directly; otherwise a cached reflective constructor supplies the
 * default. toJson writes every key in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MayaConnectPairingPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<MayaConnectPairingPayload>() {
    /**
     * selectName returns indices 0 to 5 in this order, and the when branches in fromJson rely on
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "distributorMayaConnectId", "retailerConnectId", "retailerName",
        "retailerMobile", "retailerGstin", "requireApproval"
    )

    /**
     * One non-null String adapter serves all five string properties, both for reading and for
     * writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "distributorMayaConnectId"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType,
        emptySet(), "requireApproval"
    )

    /**
     * Found on the first call that lacks requireApproval and reused afterwards; concurrent first
     * calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<MayaConnectPairingPayload>? = null

    override fun toString(): String {
        // 47 is the exact length of GeneratedJsonAdapter(MayaConnectPairingPayload): 21 + 25 + 1
        // characters.
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("MayaConnectPairingPayload").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MayaConnectPairingPayload {
        var distributorMayaConnectId: String? = null
        var retailerConnectId: String? = null
        var retailerName: String? = null
        var retailerMobile: String? = null
        var retailerGstin: String? = null
        // This initial false only reaches the reflective path, where bit 5 being set makes the
        // constructor use its own default instead.
        var requireApproval: Boolean? = false

        // Only bit 5 (0x20) is ever cleared, when requireApproval is read; bits 0 to 4 stay set
        // throughout.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values; a key seen twice keeps
                    // its last value.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for a required string throws Util.unexpectedNull at once, before the
                // object is finished.
                0 -> distributorMayaConnectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "distributorMayaConnectId",
                    "distributorMayaConnectId", reader
                )

                1 -> {
                    retailerConnectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retailerConnectId",
                        "retailerConnectId", reader
                    )
                }

                2 ->
                    retailerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retailerName",
                        "retailerName", reader
                    )

                3 ->
                    retailerMobile = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retailerMobile",
                        "retailerMobile", reader
                    )

                4 ->
                    retailerGstin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retailerGstin",
                        "retailerGstin", reader
                    )

                5 -> {
                    // A null is rejected here just as for the strings, so the mask bit is cleared
                    // only after a real boolean was read.
                    requireApproval = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "requireApproval",
                        "requireApproval", reader
                    )

                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // -33 is -1 with bit 5 cleared, so requireApproval was present and requireApproval!!
        // holds. For example, five strings plus "requireApproval": true give -1 and 0xffffffdf =
        // -33.
        if (mask == -33) {
            @Suppress("UNCHECKED_CAST")
            return MayaConnectPairingPayload(
                distributorMayaConnectId = distributorMayaConnectId ?: throw Util.missingProperty(
                    "distributorMayaConnectId",
                    "distributorMayaConnectId",
                    reader
                ),
                retailerConnectId = retailerConnectId ?: throw Util.missingProperty(
                    "retailerConnectId",
                    "retailerConnectId",
                    reader
                ),
                retailerName = retailerName ?: throw Util.missingProperty(
                    "retailerName",
                    "retailerName",
                    reader
                ),
                retailerMobile = retailerMobile ?: throw Util.missingProperty(
                    "retailerMobile",
                    "retailerMobile",
                    reader
                ),
                retailerGstin = retailerGstin ?: throw Util.missingProperty(
                    "retailerGstin",
                    "retailerGstin",
                    reader
                ),
                requireApproval = requireApproval!!
            )
        } else {
            // Reached only when requireApproval is absent, leaving mask at -1. The constructor
            // taking five Strings, a boolean, an Int and the marker is Kotlin's default-argument
            // constructor, and bit 5 being set makes it use false.
            val localConstructor: Constructor<MayaConnectPairingPayload> =
                this.constructorRef ?: MayaConnectPairingPayload::
                class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // Absent strings fail here exactly as on the direct path; the trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(
                distributorMayaConnectId ?: throw Util.missingProperty(
                    "distributorMayaConnectId", "distributorMayaConnectId", reader
                ),
                retailerConnectId ?: throw Util.missingProperty(
                    "retailerConnectId", "retailerConnectId", reader
                ),
                retailerName ?: throw Util.missingProperty(
                    "retailerName", "retailerName", reader
                ),
                retailerMobile ?: throw Util.missingProperty(
                    "retailerMobile", "retailerMobile", reader
                ),
                retailerGstin ?: throw Util.missingProperty(
                    "retailerGstin", "retailerGstin", reader
                ), requireApproval, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MayaConnectPairingPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Every value is written unconditionally in declaration order, so no key is left out.
        writer.name("distributorMayaConnectId")
        stringAdapter.toJson(writer, value_.distributorMayaConnectId)
        writer.name("retailerConnectId")
        stringAdapter.toJson(writer, value_.retailerConnectId)
        writer.name("retailerName")
        stringAdapter.toJson(writer, value_.retailerName)
        writer.name("retailerMobile")
        stringAdapter.toJson(writer, value_.retailerMobile)
        writer.name("retailerGstin")
        stringAdapter.toJson(writer, value_.retailerGstin)
        writer.name("requireApproval")
        booleanAdapter.toJson(writer, value_.requireApproval)
        writer.endObject()
    }
}
