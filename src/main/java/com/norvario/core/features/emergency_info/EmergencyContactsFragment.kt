/*
 * Shows the user's emergency contacts as one scrolling list, grouped into sections by info type,
 * and lets the user add, edit and delete them. The contacts live in a MyInfoData object that is
 * loaded from and saved to the activity's transaction coordinator under the "emergencyInfo" /
 * "emergencyContactData" pair. updateItems flattens that object into the items vector, putting a
 * synthetic header entry before each non-empty section. The adapter renders header and contact
 * rows from that vector. Every add, edit or delete goes through a dialog, changes data, and then
 * calls cacheContactInputs, which saves, rebuilds the vector and refreshes the list.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.InfoItem
import com.norvario.core.models.MyInfoData
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.util.Objects
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyContactsFragment : OCVFragment() {

    /**
     * Created in buildRecyclerView. cacheContactInputs calls setItems on it, so buildRecyclerView
     * must have run before any add, edit or delete completes.
     */
    private lateinit var adapter : BaseAdapter<EmergencyContactHolder, InfoItem>
    /**
     * Holds the source of truth for every section. updateItems dereferences it with !!, so it must
     * be non-null whenever the list is rebuilt.
     */
    var data : MyInfoData? = null

    val addContactButton by lazy {findViewById<MaterialIconView>(R.id.emergency_info_fab)}
    val noData : TextView by lazy {findViewById<TextView>(R.id.emergency_contact_nodata)}
    val recyclerView: RecyclerView by lazy {findViewById<RecyclerView>(R.id.emergency_list)}
    val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(
        mAct
    )
    /**
     * Holds the flattened list the adapter shows: one header entry, then that section's contacts,
     * for each non-empty section. For example, 2 family contacts and 1 insurance contact give
     * [Family header, f1, f2, Insurance header, i1], which is 5 rows.
     */
    var items : Vector<InfoItem> = Vector()

    override fun setLayoutID() {
        layoutID = R.layout.emergency_contact_frag
    }

    override fun onViewInflated() {
        try {
            // A missing or empty cache is replaced with a fresh MyInfoData, so later code has an
            // object to add to. If the load throws, the exception is only logged and data keeps
            // its previous value.
            data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
            if(data==null||data?.isEmpty()!!){ data = MyInfoData() }
        } catch (e : Exception){
            OCVLog.d("OCV - Caching Error", "No cache found for Emergency Info Contacts.")
        }
        // The visibility is based on items as it stands before build repopulates it.
        if(items.isEmpty()){ noData.visibility = View.VISIBLE }
        else { noData.visibility = View.GONE }
        mAct.stopLoading()
        build()
    }

    override fun onPause() {
        super.onPause()
        // Saves before the fragment leaves the screen, so edits survive until onResume loads them
        // again.
        mAct.transactionCoordinator.cache("emergencyInfo","emergencyContactData", data)
        updateItems()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the cache rather than trusting the in-memory copy, so onResume shows
        // whatever was last saved.
        data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
        if(data==null||data?.isEmpty()!!){ data = MyInfoData() }
        recyclerView.adapter?.notifyDataSetChanged()
        if(items.isEmpty()){ noData.visibility = View.VISIBLE }
        else { noData.visibility = View.GONE }
        // Creates a new adapter over the reloaded data. updateItems runs inside this call only
        // when data is non-empty.
        buildRecyclerView()
    }

    private fun build(){

        linearLayoutManager.isSmoothScrollbarEnabled = true

        addContactButton.visibility = View.VISIBLE

        val accentColor = mAct.navBarColor
        // Tints the add button for contrast: a light accent colour gives a black icon, and a dark
        // accent colour is used as the icon colour itself.
        val textColor = if(mAct.isLightColor(accentColor)){
            Color.BLACK
        } else {
            accentColor
        }
        addContactButton.setColorFilter(textColor)

        addContactButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Adding a contact takes two steps. This first dialog only picks the section
                // (InfoType), and setInfoType then opens the form for that section.
                OCVDialog.createInitialInfoContactDialog(
                    mAct,
                    object : ReturnDelegate<InfoType> {
                        override fun receive(value: InfoType) {
                            setInfoType(value)
                        }
                        override fun error(error: String) { }
                    }
                )}
        })

        buildRecyclerView()
    }

    /**
     * Can be called again from onResume, each time building a new adapter over the same items
     * vector and the shared layout manager.
     */
    private fun buildRecyclerView(){
        recyclerView.layoutManager = linearLayoutManager

        data?.let{
            if(!it.isEmpty()){ updateItems() }
        }

        adapter = object : BaseAdapter<EmergencyContactHolder, InfoItem>(mAct,recyclerView, items, R.layout.emergency_contact_item) {
            // The header flag picks the row kind: 0 for a section header and 1 for a contact.
            // instantiateViewHolder and onBind rely on these same two values.
            override fun getItemViewType(position: Int): Int {
                return if(items[position].header){
                    0
                } else{
                    1
                }
            }
            // Both layouts use the same holder class. This is why onBind touches only
            // headerInfoType for headers and only the contact views for contacts.
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EmergencyContactHolder {
                val holder: EmergencyContactHolder
                if(viewType==0){
                    val view = LayoutInflater.from(mAct)
                        .inflate(R.layout.section_header, parent, false)
                    holder = EmergencyContactHolder(view)
                } else {
                    val view = LayoutInflater.from(mAct)
                        .inflate(R.layout.emergency_contact_item, parent, false)
                    holder = EmergencyContactHolder(view)
                }
                return holder
            }
            override fun onBind(
                holder: EmergencyContactHolder,
                item: InfoItem,
                position: Int
            ) {
                val act = mAct
                if(!item.header){
                    // A contact without a title shows the text "No Name" instead of a blank row.
                    holder.name!!.text = if(!mAct.isNullOrEmpty(item.title)) item.title else "No Name"

                    // When the item has an image, Glide loads it from the image's file path and
                    // the circular frame is shown. Otherwise the frame is hidden, so a recycled
                    // row does not keep showing the previous contact's picture.
                    if(item.image!=null){
                        Glide.with(act)
                            .load(item.image!!.filePath)
                            .into(holder.image!!)
                        holder.imageholder?.visibility = View.VISIBLE
                    } else {
                        holder.imageholder?.visibility = View.GONE
                    }

                    // The position is captured when the row is bound. The listener returns
                    // deleteContact's result, which is false, so the long-click is reported as not
                    // consumed.
                    holder.itemView.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(p0: View?): Boolean {
                            return deleteContact(item, position)
                        }
                    })

                    // Holders are recycled, so the attribute rows from the previous binding must
                    // be cleared. Without this, each rebind would add more rows onto the old ones.
                    holder.layout!!.removeAllViews()
                    // Each non-empty attribute adds one labelled text row, in a fixed order:
                    // Relation, Birthday, Address, Phone, Home Phone, Medical Info, Description,
                    // Policy Number. For example, a contact with only an address and a phone gets
                    // two rows, "Address: …" and then "Phone: …".
                    if(!mAct.isNullOrEmpty(item.type)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Relation: ${item.type.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.birthday)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Birthday: ${item.birthday.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.address)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Address: ${item.address.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.phone)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Phone: ${item.phone.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.homePhone)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Home Phone: ${item.homePhone.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.medInfo)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Medical Info: ${item.medInfo.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.description)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Description: ${item.description.toString()}"
                        holder.layout!!.addView(tv)
                    }
                    if(!act.isNullOrEmpty(item.policyNo)){
                        val tv = LayoutInflater.from(act).inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        tv.text = "Policy Number: ${item.policyNo.toString()}"
                        holder.layout!!.addView(tv)
                    }

                    if(item.image!=null){
                        Glide.with(act)
                            .load(item.image!!.filePath)
                            .into(holder.image!!)
                        holder.image!!.visibility = View.VISIBLE
                    } else {
                        holder.imageholder!!.visibility = View.GONE
                    }

                }
                else {
                    // Header rows are the synthetic entries made in updateItems, so their title is
                    // the section name.
                    holder.headerInfoType!!.text = item.title
                }
            }
            override fun getItemCount(): Int {
                return Objects.requireNonNull(items.size)
            }
        }
    }

    /**
     * Despite the name, this opens an options dialog with two choices, edit and delete. Either
     * choice ends by calling cacheContactInputs to save and redraw, and then dismisses the dialog.
     */
    fun deleteContact(item: InfoItem, position: Int) : Boolean{
        val items = ArrayList<DialogItem>()
        items.add(
            DialogItem(
                "View/Edit Item",
                object : Delegate{
                    override fun execute() {
                        // The edit form opens prefilled with the existing item and keeps its
                        // section type.
                        OCVDialog.createInfoContactItemDialog(mAct, object : ReturnDelegate<InfoItem>{
                            override fun receive(value: InfoItem) {
                                // The edited copy replaces the stored item in place, in whichever
                                // section's list holds it.
                                item.copy(value)
                                // The image is assigned separately after copy.
                                item.image = value.image
                                cacheContactInputs()
                                OCVDialog.dismiss()
                            }
                            override fun error(error: String) {}
                        }, item.itemType, item)
                    }
                })
        )
        items.add(
            DialogItem(
                "Delete Item",
                object : Delegate{
                    override fun execute() {
                        try {
                            // The item's own itemType picks which section list of data it is
                            // removed from.
                            when (item.itemType) {
                                InfoType.FAMILY ->
                                    data!!.removeFamilyItem(item)
                                InfoType.MEDICAL ->
                                    data!!.removeMedicalItem(item)
                                InfoType.INSURANCE ->
                                    data!!.removeInsuranceItem(item)
                                InfoType.LOCATIONS ->
                                    data!!.removeLocationItem(item)
                                InfoType.OUT_OF_TOWN ->
                                    data!!.removeOutOfTownItem(item)
                                InfoType.IMPORTANT_NUMBERS ->
                                    data!!.removeImportantNoItem(item)
                            }
                        } catch (e  : NullPointerException){ }

                        cacheContactInputs()
                        OCVDialog.dismiss()
                    }
                }
            )
        )
        OCVDialog.createDialog(mAct,OCVArgs(SerialPair("title", "Item Options")), *items.toTypedArray())
        // Returning false leaves the long-click unconsumed. The dialog is already shown by this
        // point either way.
        return false
    }

    /**
     * Rebuilds the vector from scratch, in this fixed order: Family, Medical, Insurance, Out of
     * Town, Location, Important Numbers. Sections whose list is null or empty get no header, so an
     * empty data object yields an empty vector.
     */
    private fun updateItems(){
        if(items.isNotEmpty()){ items.clear() }

        if(!data!!.familyItems.isNullOrEmpty()){
            // A header is a bare InfoItem with only a title and header set to true.
            // getItemViewType uses that flag to show it as a section title.
            val item = InfoItem()
            item.title = "Family"
            item.header = true
            items.add(item)
            items.addAll(data!!.familyItems)
        }
        if(!data!!.medicalItems.isNullOrEmpty()){
            val item = InfoItem()
            item.title = "Medical"
            item.header = true
            items.add(item)
            items.addAll(data!!.medicalItems)
        }
        if(!data!!.insuranceItems.isNullOrEmpty()){
            val item = InfoItem()
            item.title = "Insurance"
            item.header = true
            items.add(item)
            items.addAll(data!!.insuranceItems)
        }
        if(!data!!.outOfTownItems.isNullOrEmpty()){
            val item = InfoItem()
            item.title = "Out of Town"
            item.header = true
            items.add(item)
            items.addAll(data!!.outOfTownItems)
        }
        if(!data!!.locationItems.isNullOrEmpty()){
            val item = InfoItem()
            item.title = "Location"
            item.header = true
            items.add(item)
            items.addAll(data!!.locationItems)
        }
        if(!data!!.importantNoItems.isNullOrEmpty()){
            val item = InfoItem()
            item.title = "Important Numbers"
            item.header = true
            items.add(item)
            items.addAll(data!!.importantNoItems)
        }
    }

    /**
     * This is the single commit path after any change: save data, rebuild items, then refresh the
     * list and the empty-state text. It must run after buildRecyclerView, because it uses the
     * lateinit adapter.
     */
    fun cacheContactInputs(){
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()

        // Detaching and reattaching the same adapter makes the RecyclerView drop its current
        // holders and bind every row again.
        val adapter = recyclerView.adapter
        recyclerView.adapter = null
        recyclerView.adapter = adapter

        recyclerView.adapter!!.notifyDataSetChanged()

        // Hands the rebuilt vector to the adapter object held in this fragment's field.
        this.adapter.setItems(items)

        // Shows the "no data" text only when no section has any contacts, since headers are added
        // only for non-empty sections.
        if(items.isEmpty()){ noData.visibility = View.VISIBLE }
        else { noData.visibility = View.GONE }
    }

    /**
     * Opens an empty item form for the chosen section. The returned item is appended to the
     * matching list in data; if data is null, the safe calls make this do nothing.
     */
    fun setInfoType(type: InfoType){
        OCVDialog.createInfoContactItemDialog(
            mAct,
            object : ReturnDelegate<InfoItem>{
                override fun receive(value: InfoItem) {
                    when(type){
                        InfoType.FAMILY ->
                            data?.addFamilyItem(value)
                        InfoType.MEDICAL ->
                            data?.addMedicalItem(value)
                        InfoType.INSURANCE ->
                            data?.addInsuranceItem(value)
                        InfoType.OUT_OF_TOWN ->
                            data?.addOutOfTownItem(value)
                        InfoType.LOCATIONS ->
                            data?.addLocationItem(value)
                        InfoType.IMPORTANT_NUMBERS ->
                            data?.addImportantNoItem(value)
                    }

                    // The item is saved and the list redrawn straight away, so the new contact
                    // appears under its section header.
                    cacheContactInputs()
                }
                override fun error(error: String) {}
            },
            type
        )
    }

    override fun onClick(v: View) {

    }

    /**
     * Serves both header and contact rows. Each view field is looked up in bindViews by its id.
     */
    class EmergencyContactHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageholder : FrameLayout? = null
        var image : ImageView? = null
        var name : AppCompatTextView? = null
        var layout : LinearLayout? = null
        var headerInfoType : AppCompatTextView? = null
        var card : CardView? = null

        override fun bindViews() {
            // This frame wraps the contact picture. onBind hides it when the contact has no image.
            imageholder = findViewById<FrameLayout>(R.id.emergency_circle_contact_bg)
            image = findViewById<ImageView>(R.id.emergency_contact_image)
            name = findViewById<AppCompatTextView>(R.id.emergency_contact_title)
            // Container that onBind fills with one text row per non-empty attribute.
            layout = findViewById<LinearLayout>(R.id.emergency_contact_attributes)
            // Used only for header rows, to show the section name.
            headerInfoType = findViewById<AppCompatTextView>(R.id.header_title_tv)
            card = findViewById<CardView>(R.id.emergency_contact_card)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            EmergencyContactsFragment().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
    }
}
