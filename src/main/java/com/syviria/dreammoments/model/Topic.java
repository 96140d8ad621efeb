package com.syviria.dreammoments.model;

/**
 * A talk topic of the reading circle (a book's topic on its detail page).
 */
public class Topic {

    private int id;
    private String name;
    private int participateUserNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParticipateUserNum() {
        return participateUserNum;
    }

    public void setParticipateUserNum(int participateUserNum) {
        this.participateUserNum = participateUserNum;
    }
}
