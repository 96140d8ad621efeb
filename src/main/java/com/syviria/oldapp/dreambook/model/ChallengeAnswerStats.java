/*
 * Holds a tag name and a correct rate that have getters but no setters. A receiver rebuilds them
 * through CREATOR from a Parcel.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The user's correct rate (percent) in one question tag; a vertex of the ability radar.
 */
public class ChallengeAnswerStats implements Parcelable, Serializable {

    private String tagName;
    private int correctRate;

    public String getTagName() {
        return tagName;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a string and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel; swapping the two
        // reads would mix the fields up.
        dest.writeString(tagName);
        dest.writeInt(correctRate);
    }

    public static final Creator<ChallengeAnswerStats> CREATOR = new Creator<ChallengeAnswerStats>() {
        @Override
        public ChallengeAnswerStats createFromParcel(Parcel in) {
            ChallengeAnswerStats stats = new ChallengeAnswerStats();
            stats.tagName = in.readString();
            stats.correctRate = in.readInt();
            return stats;
        }

        @Override
        public ChallengeAnswerStats[] newArray(int size) {
            // Returns an array of the given size with every slot null, as Parcelable arrays
            // expect.
            return new ChallengeAnswerStats[size];
        }
    };
}
