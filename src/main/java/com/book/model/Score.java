/*
 * Wraps a single nullable Integer, fScore, in a Serializable bean exposed through getfScore and
 * setfScore.
 */
package com.book.model;

import java.io.Serializable;

public class Score implements Serializable{

    private Integer fScore;

    public Integer getfScore() {
        return fScore;
    }

    public void setfScore(Integer fScore) {
        this.fScore = fScore;
    }

}
