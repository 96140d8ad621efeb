package com.syviria.bookhome.networkinterface.response;

import java.util.List;

/**
 * A category of the catalogue and its tags.
 */
public class ClassifyModel {
    private String name;
    private List<ClassifyTagModel> tags;

    public String getName() {
        return name;
    }

    public List<ClassifyTagModel> getTags() {
        return tags;
    }
}
