/*
 * Reads and writes MayaConnectOrderResponse as a JSON object keyed referenceId, status and
 * message. fromJson clears one mask bit per key it finds. It then calls the constructor directly
 * if all three keys appeared, or otherwise a cached reflective constructor that fills in defaults.
 * toJson writes all three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MayaConnectOrderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MayaConnectOrderResponse>() {
    /**
     * selectName returns an index into this list, so branches 0, 1 and 2 in fromJson depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("referenceId", "status", "message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(), "referenceId"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "status")

    /**
     * Found once and reused; concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<MayaConnectOrderResponse>? = null

    override fun toString(): String {
        // 46 is the exact length of GeneratedJsonAdapter(MayaConnectOrderResponse): 21 + 24 + 1
        // characters.
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("MayaConnectOrderResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MayaConnectOrderResponse {
        var referenceId: String? = null
        var status: String? = null
        var message: String? = null

        // Starts with all bits set; bits 0, 1 and 2 are cleared when referenceId, status or
        // message is read, even if a nullable value reads as null.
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

                0 -> {
                    referenceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    // An explicit null status throws here, while an absent status only leaves bit
                    // 1 set.
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "status", "status",
                        reader
                    )

                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, so all three keys appeared and status!! holds.
        // With only referenceId and status present, mask ends at -4 and the reflective path runs.
        if (mask == -8) {

            return MayaConnectOrderResponse(referenceId, status!!, message)
        } else {
            // The constructor taking an extra Int and the marker is Kotlin's default-argument
            // constructor; each bit still set asks for that parameter's declared default, so with
            // mask -4 message gets its default.
            val localConstructor: Constructor<MayaConnectOrderResponse> =
                this.constructorRef
                    ?: MayaConnectOrderResponse::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(referenceId, status, message, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MayaConnectOrderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("referenceId")
        nullableStringAdapter.toJson(writer, value_.referenceId)

        writer.name("status")
        stringAdapter.toJson(writer, value_.status)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
