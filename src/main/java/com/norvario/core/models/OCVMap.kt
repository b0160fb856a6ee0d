/*
 * Holds one map's data model: filters, pin types, pins and tags, plus the nested value classes a
 * pin is built from, and renders a marker bitmap for a pin type. A pin names its type by string,
 * and getPinType resolves that name against pinTypes, falling back to a red filled-circle type.
 * Marker rendering chains three steps: PinIcons cuts a sprite from a sheet, PinColors tints a
 * shared reference pin, and PinType.getMarker draws the sprite over the tinted pin and scales the
 * result. The sprite list and the reference pin are loaded lazily into enum companion fields, so
 * the first marker request decodes them and later requests reuse them.
 */
package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.norvario.core.R

import java.io.Serializable
import java.util.HashMap
import java.util.HashSet
import java.util.Vector

/**
 * All collections start empty and are filled by callers; getSecondaryFilters reads each primary
 * filter's checked flag, so those flags must be set before it is called.
 */
class OCVMap(feed: String) : Serializable {

    var minDate: Long = 0
    var maxDate: Long = 0
    var filters: Vector<Filter> = Vector()
    /**
     * Keyed by a string, but getPinType matches on each value's own name, not on the key.
     */
    var pinTypes: HashMap<String, PinType> = HashMap()
    var pins: Vector<Pin> = Vector()
    var tags: Vector<Tag> = Vector()
    var pager: Int = 0
    var filter: String = ""
    var showsWeatherRadar: Boolean = false
    var searchFavorites: Boolean = false
    var filteredPins: Vector<Pin>? = null
    var filtering: Boolean = false

    /**
     * Resolves a pin type by name. The name "userGenerated" always yields a new type with the
     * default icon and color, without consulting pinTypes. An unknown name yields a new type
     * called "Default", so callers never receive null.
     */
    fun getPinType(name: String): PinType {
        if (name == "userGenerated") {
            return PinType().apply {
                this.name = name
            }
        }
        // Linear scan; if two values share a name, the first in the map's iteration order wins,
        // and HashMap leaves that order unspecified.
        for (s in pinTypes.keys) {
            if (pinTypes[s]!!.name == name) {
                return pinTypes[s]!!
            }
        }
        return PinType().apply {
            this.name = "Default"
            this.pinColor = PinType.PinColors.RED
            this.pinIcon = PinType.PinIcons.FILLEDCIRCLE
        }
    }

    /**
     * Replaces, rather than merges, the secondary list of every primary filter whose name matches;
     * with no match nothing changes.
     */
    fun setSecondaryFilter(primaryFilterTitle: String, secondaryFilters: Vector<Filter>) {
        for (filter in filters) {
            if (filter.name == primaryFilterTitle) {
                filter.filterSecondary = secondaryFilters
            }
        }
    }

    /**
     * Gathers the secondary filters of checked primaries only, skipping blank names, and returns
     * them sorted by name. Duplicates are judged by Filter.equals, so two entries with the same
     * name but a different checked flag or sub-list both survive.
     */
    fun getSecondaryFilters(): Vector<Filter> {
        val allSecondaryFilters = filters.iterator()
        val submittedFilters = Vector<Filter>()
        for (filter in allSecondaryFilters) {
            if (filter.checked) {
                filter.filterSecondary.forEach { secondaryFilter ->
                    if (!secondaryFilter.name.isBlank() && !submittedFilters.contains(secondaryFilter)) {
                        submittedFilters.add(secondaryFilter)
                    }
                }
            }
        }
        // The HashSet pass discards the vector's order, so the sort below alone fixes the output
        // order; entries with equal names keep no defined order among themselves.
        val uniques = Vector(HashSet(submittedFilters))
        uniques.sort()
        return uniques
    }

    class Extra {
        var value: String = ""
        var name: String = ""
    }

    class Image {
        var small: String = ""
        var large: String = ""
    }

    class ContactInfo {
        var dataType: DataType = ContactInfo.DataType.PHONE
        var data: String = ""
        var name: String = ""

        enum class DataType {
            EMAIL,
            LINK,
            PHONE,
            IMAGE,
            HEADER,
            TWITTER,
            FACEBOOK
        }

    }

    /**
     * A map marker; the clustering library reads its position and title through the ClusterItem
     * overrides.
     */
    class Pin: ClusterItem, Serializable {
        var primaryFilter: String = ""
        var secondaryFilter: String = ""
        var name: String = ""
        var emails: Vector<ContactInfo> = Vector()
        var links: Vector<ContactInfo> = Vector()
        var tags: Vector<String> = Vector()
        var directions: Boolean = true
        var phones: Vector<ContactInfo> = Vector()
        var twitterHandle: String = ""
        var address: String = ""
        var description: String = ""
        var startDate: Long = 0
        var endDate: Long = 0
        var subtitle: String = ""
        var pinTypeName: String = ""
        var images: Vector<Image> = Vector()
        var favorited: Boolean = false
        var extras: Vector<Extra> = Vector()
        var facebookLink: String = ""
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var pinID: String = ""

        /**
         * Rebuilt on every read: phones, then emails, then links, then a Facebook entry and a
         * Twitter entry when those strings are non-empty. For example, one phone plus a
         * twitterHandle gives two items: the phone, then a TWITTER entry named "Twitter".
         */
        val contactInformation: Vector<ContactInfo>
            get() {
                val values: Vector<ContactInfo> = Vector()

                if (phones.size > 0) {
                    val header = ContactInfo().also {
                        it.data = "Phones"
                        it.dataType = ContactInfo.DataType.HEADER
                    }
                    values.addAll(phones)
                }
                if (emails.size > 0) {
                    val header = ContactInfo().also {
                        it.data = "Emails"
                        it.dataType = ContactInfo.DataType.HEADER
                    }
                    values.addAll(emails)
                }
                if (links.size > 0) {
                    val header = ContactInfo().also {
                        it.data = "Links"
                        it.dataType = ContactInfo.DataType.HEADER
                    }
                    values.addAll(links)
                }
                if (facebookLink != "" || twitterHandle != "") {
                    val header = ContactInfo().also {
                        it.data = "Social Media"
                        it.dataType = ContactInfo.DataType.HEADER
                    }
                    if (facebookLink != "") {
                        values.add(ContactInfo().also {
                            it.data = this.facebookLink
                            it.dataType = ContactInfo.DataType.FACEBOOK
                            it.name = "Facebook"
                        })
                    }
                    if (twitterHandle != "") {
                        values.add(ContactInfo().also {
                            it.data = this.twitterHandle
                            it.dataType = ContactInfo.DataType.TWITTER
                            it.name = "Twitter"
                        })
                    }
                }

                return values
            }

        override fun getPosition(): LatLng {
            return LatLng(latitude, longitude)
        }

        override fun getTitle(): String {
            return name
        }

        /**
         * Returning null gives the clustering library no snippet; display text comes from
         * getPrettyPrintSnippet instead.
         */
        override fun getSnippet(): String? {
            return null
        }

        /**
         * Builds HTML-style text with bold labels and line breaks. Only the space character is
         * stripped in the blank test, so a tab-only field still prints. Example: description "   "
         * and address "12 Elm" at 1.5, 2.0 give "<b>Address: </b>12 Elm<br/><b>Lat/Long: </b>1.5,
         * 2.0".
         */
        fun getPrettyPrintSnippet(): String {
            var descriptionOut = ""
            var addressOut = ""

            // Fields consisting only of spaces are left out
            if (this.description != "" && "[ ]+".toRegex().replace(this.description,"") != "") {
                descriptionOut = "<b>Description: </b>${this.description}<br/>"
            }
            if (this.address != "" && "[ ]+".toRegex().replace(this.address,"") != "") {
                addressOut = "<b>Address: </b>${this.address}<br/>"
            }

            return "$descriptionOut$addressOut<b>Lat/Long: </b>$latitude, $longitude"
        }

    }

    /**
     * Ordering uses the name only, while equals and hashCode also cover filterSecondary and
     * checked. Changing checked on a filter already held in a hash-based set therefore changes its
     * hash.
     */
    class Filter : Comparable<Filter> {
        var name: String = ""
        var filterSecondary: Vector<Filter> = Vector()
        var checked: Boolean = false

        /**
         * Shared by every Filter; reading either title before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        companion object {
            lateinit var primaryTitle: String
            lateinit var secondaryTitle: String
        }

        override fun compareTo(other: Filter): Int {
            return this.name.compareTo(other.name)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Filter) return false

            if (name != other.name) return false
            if (filterSecondary != other.filterSecondary) return false
            if (checked != other.checked) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + filterSecondary.hashCode()
            result = 31 * result + checked.hashCode()
            return result
        }
    }

    class Tag {
        var name: String = ""
        var checked: Boolean = false
    }

    class PinType {
        var name: String = ""
        var pinIcon: PinIcons = PinIcons.WHITECIRCLE
        var pinColor: PinColors = PinColors.RED
        var checked: Boolean = false

        companion object {
            /**
             * Draws the tinted pin first, then the icon sprite over it, and resamples the
             * composite to 100 by 100 pixels. Only the name "userGenerated" skips this and returns
             * the pinred drawable unscaled.
             */
            fun getMarker(pinType: PinType, resources: Resources): Bitmap {
                if (pinType.name == "userGenerated") {
                    return BitmapFactory.decodeResource(resources, R.drawable.pinred)
                }

                val maskIcon: Bitmap = pinType.pinIcon.getIcon(resources)
                val referencePin: Bitmap = pinType.pinColor.getPinBackground(resources)

                val bmOverlay = Bitmap.createBitmap(referencePin.width, referencePin.height,
                        referencePin.config)
                val canvas = Canvas(bmOverlay)
                canvas.drawBitmap(referencePin, Matrix(), null)

                // Icon sprites are drawn relative to a 150px pin
                val scaleWidth = bmOverlay.width / 150f
                val scaleHeight = bmOverlay.height / 150f
                canvas.drawBitmap(maskIcon, Matrix().apply {
                    this.postScale(scaleWidth, scaleHeight)
                }, null)

                val width = bmOverlay.width
                val height = bmOverlay.height
                val matrix = Matrix()
                val targetDp = 100
                // For a 300 by 450 composite the factors are about 0.333 and 0.222, so width and
                // height are scaled independently, each to 100.
                val finalScaleWidth = targetDp.toFloat() / width.toFloat()
                val finalScaleHeight = targetDp.toFloat() / height.toFloat()
                matrix.postScale(finalScaleWidth, finalScaleHeight)
                val finalOverlay = Bitmap.createBitmap(bmOverlay, 0, 0, width, height, matrix, false)
                // The composite is no longer needed once the scaled copy exists.
                bmOverlay.recycle()

                return finalOverlay
            }
        }

        /**
         * Equality is by name alone, so two types with the same name but a different icon or color
         * compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is PinType) return false

            return this.name == other.name
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + pinIcon.hashCode()
            result = 31 * result + pinColor.hashCode()
            return result
        }

        /**
         * Each constant carries a hex color string used to tint the shared reference pin.
         */
        enum class PinColors(private val hex: String) {
            REDORANGE("#f44236"),
            HOTPINK("#e91f63"),
            PURPLE("#9c28b1"),
            BLUE("#3f51b5"),
            TURQUOISE("#01bcd5"),
            LIGHTGREEN("#4cb050"),
            YELLOW("#e3c800"),
            ORANGE("#ff9700"),
            BROWN("#795547"),
            LIGHTGRAY("#9e9e9e"),
            BLACK("#000000"),
            SEAGREEN("#0e5c68"),
            GREEN("#3f652d"),
            ADOBE("#933304"),
            GRAY("#3a3c3e"),
            RED("#98041b"),
            FLATPURPLE("#593482"),
            FLATPINK("#ee62a2"),
            TAN("#f0a30a"),
            LIMEGREEN("#a4c400");

            /**
             * The strings have no alpha digits, so parseColor yields a fully opaque color.
             */
            fun getPinColor():Int {
                return android.graphics.Color.parseColor(this.hex)
            }

            /**
             * Returns a new mutable copy of the reference pin tinted with this color, so callers
             * may draw on it without affecting the shared original. Throws TypeCastException if
             * the copy or the decoded reference pin is null.
             */
            fun getPinBackground(resources: Resources): Bitmap {
                if (referencePin == null) {
                    setReferencePin(resources)
                }
                referencePin?.let {
                    val bitmap = it.copy(it.config, true)
                            ?: throw TypeCastException("null cannot be cast to non-null type android.graphics.Bitmap")
                    // Tints the copied reference pin with this color
                    val colorFilter = LightingColorFilter(this.getPinColor(), 1)
                    val paint = Paint()
                    paint.setColorFilter(colorFilter)
                    val canvas = Canvas(bitmap)
                    canvas.drawBitmap(bitmap, 0f, 0f, paint)

                    return bitmap
                }
                throw TypeCastException("null cannot be cast to non-null type android.graphics.Bitmap")
            }

            companion object {
                /**
                 * Shared by all colors: decoded from R.drawable.pin on first use, then reused.
                 */
                var referencePin: Bitmap? = null

                fun setReferencePin(resources: Resources) {
                    referencePin = BitmapFactory.decodeResource(resources, R.drawable.pin)
                }

            }
        }

        /**
         * Declaration order matters: each constant's ordinal is its frame index in the sprite
         * sheet, so inserting or reordering constants shifts every icon after that point.
         */
        enum class PinIcons {
            ANIMAL, ARSON, ASSAULT, BURGLARY, BUSINESS, CAPITALX, CAR, CHECKMARK, CONSTRUCTION, COURTHOUSE, DISTURBINGTHEPEACE, DOLLAR, DRUGS, DUI, EMA, FEMALE, FILLEDCIRCLE, FIREDEPARTMENT, FRAUD, HANDICAP, HOMICIDE, HOSPITAL, HOUSE, INFORMATION, JAIL, LETTERC, LETTERP, LETTERS, LIBRARY, MALE, MOTORVEHICLETHEFT, PARKING, PLANE, POLICESTATION, RECREATIONALACTIVITIES, RESTAURANT, ROBBERY, SANDBAG, SCHOOL, SEXOFFENDERS, SHELTERS, SHERIFF, SPORTS, STAR, THEFTLARCENY, TRAFFICCONE, TREE, VANDALISM, VEHICLEBREAKIN, WEAPONS, WHITECIRCLE;

            companion object {
                private var sprites: Vector<Bitmap>? = null
                private lateinit var spritesheet: Bitmap

                fun setIcons(resources: Resources) {
                    val options = BitmapFactory.Options()
                    // Disables density scaling so the decoded sheet keeps its pixel size and the
                    // frame offsets line up.
                    options.inScaled = false
                    spritesheet = BitmapFactory.decodeResource(resources, R.drawable.spritesheet, options)

                    // The sheet is a single row of square frames, one per icon in declaration order
                    val frames: Int = spritesheet.height

                    val yStart = 0

                    sprites = Vector()
                    (0..frames * 50 step frames).forEach {
                        val frame = Bitmap.createBitmap(spritesheet, it, yStart, frames, frames)
                        sprites?.add(frame)
                    }
                }

            }

            /**
             * The first call from any constant loads the whole sheet; every call then indexes the
             * shared list by ordinal.
             */
            fun getIcon(resources: Resources): Bitmap {
                if (sprites == null) {
                    setIcons(resources)
                }

                return sprites!![this.ordinal]
            }
        }

    }
}
