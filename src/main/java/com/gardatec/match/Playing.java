package com.gardatec.match;

import java.util.Objects;

/**
 * A player's batting and bowling figures in one match; equal by playerId, so lists are searched
 * with an object holding only the id.
 */
public class Playing {
    private String playerId, firstName, lastName, email, mobile, matchId, teamId, wktStatus;
    private int playingOrder, runs, balls, fours, sixs, maiden, overRuns, wkts, bowlingOrder, strikeBatsman, strikeBowler;
    private double overs;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Playing && Objects.equals(playerId, ((Playing) obj).playerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(playerId);
    }

    public String getPlayerId() { return playerId; }
    public void setPlayerId(String playerId) { this.playerId = playerId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setEmail(String email) { this.email = email; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getMatchId() { return matchId; }
    public void setMatchId(String matchId) { this.matchId = matchId; }
    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getWktStatus() { return wktStatus; }
    public void setWktStatus(String wktStatus) { this.wktStatus = wktStatus; }
    public int getPlayingOrder() { return playingOrder; }
    public void setPlayingOrder(int playingOrder) { this.playingOrder = playingOrder; }
    public int getRuns() { return runs; }
    public void setRuns(int runs) { this.runs = runs; }
    public int getBalls() { return balls; }
    public void setBalls(int balls) { this.balls = balls; }
    public int getFours() { return fours; }
    public void setFours(int fours) { this.fours = fours; }
    public int getSixs() { return sixs; }
    public void setSixs(int sixs) { this.sixs = sixs; }
    public int getMaiden() { return maiden; }
    public void setMaiden(int maiden) { this.maiden = maiden; }
    public int getOverRuns() { return overRuns; }
    public void setOverRuns(int overRuns) { this.overRuns = overRuns; }
    public int getWkts() { return wkts; }
    public void setWkts(int wkts) { this.wkts = wkts; }
    public int getBowlingOrder() { return bowlingOrder; }
    public void setBowlingOrder(int bowlingOrder) { this.bowlingOrder = bowlingOrder; }
    public int getStrikeBatsman() { return strikeBatsman; }
    public void setStrikeBatsman(int strikeBatsman) { this.strikeBatsman = strikeBatsman; }
    public int getStrikeBowler() { return strikeBowler; }
    public void setStrikeBowler(int strikeBowler) { this.strikeBowler = strikeBowler; }
    public double getOvers() { return overs; }
    public void setOvers(double overs) { this.overs = overs; }
}
