/*
 * Room entity for the CartItemOption table. Each row is one option picked for a cart line, holding
 * the option's own id, price and name and the id and name of its parent. Every field maps to the
 * column named in @ColumnInfo and is accessed through its getter and setter.
 */
package com.torremex.www.naturallooks.roomdatabase;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An option chosen for a cart line; itemUniqueId holds the line's uniqueId.
 */
@Entity(tableName = "CartItemOption")
public class CartItemOption {

    /**
     * With autoGenerate, inserting a row whose id is 0 lets SQLite assign the next row id; a
     * non-zero id is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "optionId")
    private int optionId;

    /**
     * Plain integer column: no foreign key is declared, so the database neither checks that the
     * cart line exists nor removes these rows when it is deleted.
     */
    @ColumnInfo(name = "itemUniqueId")
    private int itemUniqueId;

    @ColumnInfo(name = "price")
    private double price;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "parentId")
    private int parentId;

    @ColumnInfo(name = "parentName")
    private String parentName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getItemUniqueId() {
        return itemUniqueId;
    }

    public void setItemUniqueId(int itemUniqueId) {
        this.itemUniqueId = itemUniqueId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
