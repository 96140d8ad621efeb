package com.syviria.oldapp.dreambook.model;

/**
 * A quiz category of the quiz home: its id, name and picture.
 */
public class BrainHomeCat {

    public int classifyId;
    public String name;
    public String pic;
}
