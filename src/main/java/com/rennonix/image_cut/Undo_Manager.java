/*
 * Keeps a bounded list of bitmap snapshots, each with an x/y offset, for stepping an edit back.
 * add_undo stores a mutable copy, so the caller may keep changing its bitmap; the oldest snapshot
 * is recycled and dropped once the list is over UNDO_MAX.
 */
package com.rennonix.image_cut;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Undo_Manager {
    private static final int UNDO_MAX=8;
    public static class Undo_Info {
        public Bitmap img;
        public float offset_x,offset_y;

        public Undo_Info() {

            img = null;
            offset_x=0;
            offset_y=0;

        }

    }

    public ArrayList<Undo_Info> undo_list;


    public void clear_all()
    {
        // Each stored bitmap is recycled before the list is emptied.
        for(int i=0;i<undo_list.size();i++)
        {
            undo_list.get(i).img.recycle();
        }
        undo_list.clear();
    }

    public void pop()
    {
        if(undo_list.size()>0)
        {
            int index=undo_list.size()-1;

            undo_list.remove(index);
        }
    }
    public Undo_Info get_last()
    {
        // Returns the newest snapshot without removing it; on an empty list get throws
        // IndexOutOfBoundsException.
        int index=undo_list.size()-1;

        Undo_Info info=undo_list.get(index);
        return info;
    }
    public void add_undo(Bitmap img)
    {
        //check if is exceed UNDO_MAX,if so then remove oldest one
        if(undo_list.size()>UNDO_MAX)
        {
            undo_list.get(0).img.recycle();
            // The check runs before adding, so the list can reach 9: at size 8 one is added, at
            // size 9 one is dropped and one added.
            undo_list.remove(0);
        }
        Bitmap temp_bitmap=img.copy(img.getConfig(),true);

        Undo_Info info=new Undo_Info();
        info.img=temp_bitmap;
        undo_list.add(info);

    }

    public void add_undo(Bitmap img,float offset_x,float offset_y)
    {
        //check if is exceed UNDO_MAX,if so then remove oldest one
        if(undo_list.size()>UNDO_MAX)
        {
            undo_list.get(0).img.recycle();
            undo_list.remove(0);
        }
        Bitmap temp_bitmap=img.copy(img.getConfig(),true);

        Undo_Info info=new Undo_Info();
        info.img=temp_bitmap;
        info.offset_x=offset_x;
        info.offset_y=offset_y;
        undo_list.add(info);

    }

    public Undo_Manager() {
        undo_list=new ArrayList<>();

    }
}
