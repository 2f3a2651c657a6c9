/*
 * Serializable folder entry with alias, display name, image and free flag. The copy constructor
 * copies each field by reference, and toString formats all four for logging.
 */
package com.talmelin.htd.htdv2_1.dto;

import java.io.Serializable;

public class FolderObj implements Serializable {

    public String alias;
    public String name;
    public String img;
    public boolean free;


    public FolderObj(FolderObj obj) {
        this.alias = obj.alias;
        this.name = obj.name;
        this.img = obj.img;
        this.free = obj.free;
    }

    public FolderObj() {
    }

    @Override
    public String toString() {
        return "FolderObj{" +
                "alias='" + alias + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", free='" + free + '\'' +
                '}';
    }
}
