/*
 * Mutable record of one result's text fields and item list, tied to the AppController that created
 * it.
 */
package com.dorsavo.common;

import java.util.ArrayList;

class ResultHolder {
    public String name;
    public String description;
    public String imageUrl;
    public int selectedIndex;
    public ArrayList items;
    public String link;
    public String sourceUrl;
    public String title;
    final AppController owner;
    ResultHolder(AppController owner){
        this.owner=owner;
        this.name = null;
        this.description = null;
        this.imageUrl = null;
        // -1 means no item is selected yet; items starts as an empty list, and title is left at
        // its default null.
        this.selectedIndex = -1;
        this.link = null;
        this.sourceUrl = null;
        this.items = new ArrayList();
    }
}
