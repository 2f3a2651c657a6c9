/*
 * Serializable lesson entry with list-display state such as bitmap, lock and menu flags. getOdb
 * extracts folder, step count and title into the Odb that ImageActivity expects.
 */
package com.talmelin.htd.htdv2_1.dto;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LessObj implements Serializable {

    public int id;
    public String folder;
    public String title;
    public Integer len;
    public Bitmap bitmap;
    public Boolean lock;
    public boolean isMenu;
    public boolean free;


    public LessObj() {
    }

    public Odb getOdb() {
        Odb odb = new Odb();

        odb.folder = this.folder;
        // len is an Integer unboxed into Odb's int, so it must be set first.
        odb.len = this.len;
        odb.name = this.title;

        return odb;
    }

    @Override
    public String toString() {
        return "LessObj{" +
                "id=" + id +
                ", folder='" + folder + '\'' +
                ", title='" + title + '\'' +
                ", len=" + len +
                ", bitmap=" + bitmap +
                ", lock=" + lock +
                ", isMenu=" + isMenu +
                ", isFree=" + free +
                '}';
    }
}
