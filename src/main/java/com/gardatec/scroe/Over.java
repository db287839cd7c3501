/*
 * Holds the summary figures of one over (its number, runs, wickets, score and bowler name)
 * together with the ball records that make it up, for the commentary list to display.
 */
package com.gardatec.scroe;

import com.gardatec.match.Score;

import java.util.ArrayList;

public class Over {

    int over;
    int run;
    int wicket;
    int score;
    String bowler;

    ArrayList<Score> scoreList = new ArrayList<>();

    public int getOver() {
        return over;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getWicket() {
        return wicket;
    }

    public void setWicket(int wicket) {
        this.wicket = wicket;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public String getBowler() {
        return bowler;
    }

    public void setBowler(String bowler) {
        this.bowler = bowler;
    }


    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Score> getScoreList() {
        return scoreList;
    }

    /**
     * Appends the given balls to the existing list instead of replacing it, so calling it twice
     * repeats them; a null argument makes addAll throw NullPointerException.
     */
    public void setScoreList(ArrayList<Score> scoreList) {
        this.scoreList.addAll(scoreList);
    }

    @Override
    public String toString() {
        return "Over{" +
                "over=" + over +
                ", run=" + run +
                ", wicket=" + wicket +
                ", score=" + score +
                ", bowler='" + bowler + '\'' +
                ", scoreList=" + scoreList +
                '}';
    }
}
