/*
 * Reads and writes DistributorProfileDto as a JSON object through Moshi. fromJson matches each key
 * against options, keeps its value in a local variable, and clears that field's bit in mask0. When
 * all ten keys were seen, it calls the ordinary constructor. Otherwise it calls Kotlin's
 * default-argument constructor, looked up by reflection and cached in constructorRef, so missing
 * fields get their declared defaults. Unknown keys are skipped and explicit JSON nulls throw.
 * toJson always writes all ten fields in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DistributorProfileDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DistributorProfileDto>() {

    /**
     * The position of each name here is the index selectName returns, and the when branches in
     * fromJson rely on it, so the two must be reordered together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mayaConnectId", "name", "contactPerson", "mobile", "email", "address", "state", "gstin", "drugLicense", "creditDays")

    /**
     * The nine String fields all share this single adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "mayaConnectId",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "creditDays",
    )

    @Volatile
    private var constructorRef: Constructor<DistributorProfileDto>? = null

    /**
     * The capacity of 43 is exactly the length of the result: 21 + 21 + 1 characters.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("DistributorProfileDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DistributorProfileDto {
        reader.beginObject()

        // A key missing from the JSON leaves its local null, and the default constructor then
        // replaces it with the declared default.
        var mayaConnectId: String? = null
        var name: String? = null
        var contactPerson: String? = null
        var mobile: String? = null
        var email: String? = null
        var address: String? = null
        var state: String? = null
        var gstin: String? = null
        var drugLicense: String? = null
        // Starts at 0 instead of null because reflection cannot pass null to the primitive int
        // parameter; when creditDays is absent, its mask bit makes the constructor ignore this
        // value.
        var creditDays: Int? = 0
        // Each cleared bit marks a field present in the JSON; set bits fall back to defaults
        var mask0: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName gives -1 for names not in options; skipping both name and value
                    // leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mayaConnectId = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here rather than falling back to the
                    // default.
                    if (mayaConnectId == null) {
                        throw Util.unexpectedNull("mayaConnectId", "mayaConnectId", reader)
                    }
                    // Clears bit 0, so -1 becomes 0xfffffffe; each later field clears the next
                    // bit, up to 0x200 for creditDays.
                    mask0 = mask0 and (0x1.inv())
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and (0x2.inv())
                }
                2 -> {
                    contactPerson = stringAdapter.fromJson(reader)
                    if (contactPerson == null) {
                        throw Util.unexpectedNull("contactPerson", "contactPerson", reader)
                    }
                    mask0 = mask0 and (0x4.inv())
                }
                3 -> {
                    mobile = stringAdapter.fromJson(reader)
                    if (mobile == null) {
                        throw Util.unexpectedNull("mobile", "mobile", reader)
                    }
                    mask0 = mask0 and (0x8.inv())
                }
                4 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    address = stringAdapter.fromJson(reader)
                    if (address == null) {
                        throw Util.unexpectedNull("address", "address", reader)
                    }
                    mask0 = mask0 and (0x20.inv())
                }
                6 -> {
                    state = stringAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                    mask0 = mask0 and (0x40.inv())
                }
                7 -> {
                    gstin = stringAdapter.fromJson(reader)
                    if (gstin == null) {
                        throw Util.unexpectedNull("gstin", "gstin", reader)
                    }
                    mask0 = mask0 and (0x80.inv())
                }
                8 -> {
                    drugLicense = stringAdapter.fromJson(reader)
                    if (drugLicense == null) {
                        throw Util.unexpectedNull("drugLicense", "drugLicense", reader)
                    }
                    mask0 = mask0 and (0x100.inv())
                }
                9 -> {
                    creditDays = intAdapter.fromJson(reader)
                    if (creditDays == null) {
                        throw Util.unexpectedNull("creditDays", "creditDays", reader)
                    }
                    mask0 = mask0 and (0x200.inv())
                }
            }
        }
        reader.endObject()

        // 0xfffffc00 means the low ten bits are all cleared, so every field was present; with only
        // name and creditDays present, mask0 is 0xfffffdfd and the else branch runs.
        if (mask0 == 0xfffffc00.toInt()) {
            return DistributorProfileDto(
                mayaConnectId!!,
                name!!,
                contactPerson!!,
                mobile!!,
                email!!,
                address!!,
                state!!,
                gstin!!,
                drugLicense!!,
                creditDays!!,
            )
        } else {
            // The signature is nine Strings, the int creditDays, an int bit mask where set bits
            // request defaults, and the marker type that Kotlin adds to default-argument
            // constructors.
            val localConstructor: Constructor<DistributorProfileDto> =
                constructorRef ?: DistributorProfileDto::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
            // Passes mask0 so the constructor uses defaults for fields whose bits are still set,
            // and null for the marker argument.
            return localConstructor.newInstance(
                mayaConnectId,
                name,
                contactPerson,
                mobile,
                email,
                address,
                state,
                gstin,
                drugLicense,
                creditDays,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DistributorProfileDto?) {
        // This adapter does not accept a null value; writing a null needs the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Fields equal to their defaults are still written, so the output always holds all ten
        // keys.
        writer.beginObject()
        writer.name("mayaConnectId")
        stringAdapter.toJson(writer, value.mayaConnectId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("contactPerson")
        stringAdapter.toJson(writer, value.contactPerson)
        writer.name("mobile")
        stringAdapter.toJson(writer, value.mobile)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("gstin")
        stringAdapter.toJson(writer, value.gstin)
        writer.name("drugLicense")
        stringAdapter.toJson(writer, value.drugLicense)
        writer.name("creditDays")
        intAdapter.toJson(writer, value.creditDays)
        writer.endObject()
    }
}
