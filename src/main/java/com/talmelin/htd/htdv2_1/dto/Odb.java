/*
 * Serializable lesson descriptor: asset folder, title and step count, read by ImageActivity.
 */
package com.talmelin.htd.htdv2_1.dto;

import java.io.Serializable;

public class Odb implements Serializable{


    public String folder;
    public String name;

    public int len;


    public Odb(Odb odb) {
        this.folder = odb.folder;
        this.name = odb.name;
        this.len = odb.len;
    }

    public Odb() {
    }
}
