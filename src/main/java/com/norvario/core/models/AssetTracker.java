/*
 * Room entity for one inventory item: each private field is one column, and Room fills and reads
 * the object through the matching getter and setter pairs, so every column field needs both. The
 * name in each @ColumnInfo, not the Java field name, is what the table uses, so renaming a field
 * keeps stored rows readable while editing a name string changes the schema.
 */
package com.norvario.core.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One item of the home inventory, stored in the AssetTracker table. uid 0 means not yet saved
 * (the database then assigns one); the date is stored as epoch milliseconds through
 * AssetModelTypeConverter.
 */
@Entity
public class AssetTracker {
    /**
     * Room treats an int key of 0 as unset on insert, so new items should keep the default 0
     * rather than a made-up id, which could clash with a row that already has it.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;

    @ColumnInfo(name = "item_name")
    private String itemName;

    @ColumnInfo(name = "room_name")
    private String roomName;

    @ColumnInfo(name = "item_description")
    private String itemDescription;

    @ColumnInfo(name = "serial_number")
    private String serialNumber;

    @ColumnInfo(name = "location_title")
    private String locationTitle;

    @ColumnInfo(name = "address")
    private String address;

    /**
     * Up to three photos per item, each its own nullable path column rather than a list, so a
     * fourth image would need a new column.
     */
    @ColumnInfo(name = "image_one_filepath")
    private String imageOneFilePath;

    @ColumnInfo(name = "image_two_filepath")
    private String imageTwoFilePath;

    @ColumnInfo(name = "image_three_filepath")
    private String imageThreeFilePath;

    @ColumnInfo(name = "date")
    private Date date;

    /**
     * The boxed Double keeps the column nullable, so an amount never entered (null) stays distinct
     * from 0.0; a primitive double would make Room declare the column NOT NULL.
     */
    @ColumnInfo(name = "item_amount")
    private Double itemAmount;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageOneFilePath() {
        return imageOneFilePath;
    }

    public void setImageOneFilePath(String imageOneFilePath) {
        this.imageOneFilePath = imageOneFilePath;
    }

    public String getImageTwoFilePath() {
        return imageTwoFilePath;
    }

    public void setImageTwoFilePath(String imageTwoFilePath) {
        this.imageTwoFilePath = imageTwoFilePath;
    }

    public String getImageThreeFilePath() {
        return imageThreeFilePath;
    }

    public void setImageThreeFilePath(String imageThreeFilePath) {
        this.imageThreeFilePath = imageThreeFilePath;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(Double itemAmount) {
        this.itemAmount = itemAmount;
    }
}
