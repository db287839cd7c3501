/*
 * Holds one match's identifiers, teams, venue, per-team scores, toss and result details, and lets
 * Android pass the whole object between components as a Parcel. writeToParcel flattens every field
 * into the Parcel in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in exactly that order. The match date is the only field that is not stored directly:
 * it travels as text formatted and parsed with Constents.inputSDF. The getters and setters carry
 * no checks, so any value, including null, is stored as given.
 */
package com.gardatec.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatec.utility.Constents;

import java.text.ParseException;
import java.util.Date;

public class Match implements Parcelable {
    /**
     * These fifteen strings are parceled as strings in the order written by writeToParcel, not in
     * this declaration order, so the declaration order may change freely.
     */
    private String matchId, ownerId, tourId, name, teamOneId, teamTwoId, venue, type, status, teamOneTitle, teamOneLogo, teamTwoTitle, teamTwoLogo, result, manMatch;
    private String tossWon, battingTeam, playingTeam;
    /**
     * Per-team totals start at 0 on a new Match(), so a match built field by field and never
     * scored still reports zero runs, extras and wickets.
     */
    private int teamOneScore = 0, teamOneExtra = 0, teamOneWkts = 0, teamTwoScore = 0, teamTwoExtra = 0, teamTwoWkts = 0;
    /**
     * overs is the match-level value, while teamOneOvers and teamTwoOvers are per team; all three
     * are stored as plain doubles with no rounding or range check.
     */
    private double overs, teamOneOvers, teamTwoOvers;
    /**
     * The only field that is not a primitive or a String, so it needs its own conversion when
     * parceled.
     */
    private Date matchDate;
    /**
     * Both start as the empty string on a new Match(), but a Match read from a Parcel takes
     * whatever was written, which may be null.
     */
    private String resultType = "", WiningTeam = "";

    public Match() {

    }

    /**
     * Each read must match writeToParcel in position and type; inserting, removing or reordering
     * one read shifts every later value onto the wrong field, and a mismatched type reads garbage
     * rather than failing.
     */
    public Match(Parcel in) {
        matchId = in.readString();
        ownerId = in.readString();
        tourId = in.readString();
        name = in.readString();
        teamOneId = in.readString();
        teamTwoId = in.readString();
        // overs sits between teamTwoId and venue here because writeToParcel writes it there, not
        // because of where it is declared.
        overs = in.readDouble();
        venue = in.readString();
        type = in.readString();
        status = in.readString();
        teamOneTitle = in.readString();
        teamOneLogo = in.readString();
        teamTwoTitle = in.readString();
        teamTwoLogo = in.readString();
        result = in.readString();
        manMatch = in.readString();
        // WiningTeam and resultType come straight after manMatch, mirroring the write order, and
        // replace their empty-string defaults.
        WiningTeam = in.readString();
        resultType = in.readString();
        teamOneScore = in.readInt();
        teamOneExtra = in.readInt();
        teamOneWkts = in.readInt();
        teamOneOvers = in.readDouble();
        teamTwoScore = in.readInt();
        teamTwoExtra = in.readInt();
        teamTwoWkts = in.readInt();
        teamTwoOvers = in.readDouble();
        tossWon = in.readString();
        battingTeam = in.readString();
        playingTeam = in.readString();
        // The date is read last because writeToParcel writes it last.
        try {
            String matchDateText = in.readString();
            // A match without a date is parceled as null
            if (matchDateText != null) {
                // Parsing uses the same shared formatter that writeToParcel formats with, so a
                // date survives the round trip only to the precision that formatter's pattern
                // keeps.
                matchDate = Constents.inputSDF.parse(matchDateText);
            }
        } catch (ParseException e) {
            // On text the formatter cannot parse, the exception is only printed and matchDate
            // stays null, so construction still succeeds.
            e.printStackTrace();
        }

    }

    /**
     * The Parcelable framework looks up this static field to rebuild Match objects and arrays of
     * them from a Parcel.
     */
    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeamOneId() {
        return teamOneId;
    }

    public void setTeamOneId(String teamOneId) {
        this.teamOneId = teamOneId;
    }

    public String getTeamTwoId() {
        return teamTwoId;
    }

    public void setTeamTwoId(String teamTwoId) {
        this.teamTwoId = teamTwoId;
    }

    public double getOvers() {
        return overs;
    }

    public void setOvers(double overs) {
        this.overs = overs;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeamOneTitle() {
        return teamOneTitle;
    }

    public void setTeamOneTitle(String teamOneTitle) {
        this.teamOneTitle = teamOneTitle;
    }

    public String getTeamTwoTitle() {
        return teamTwoTitle;
    }

    public void setTeamTwoTitle(String teamTwoTitle) {
        this.teamTwoTitle = teamTwoTitle;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this match.
     */
    public Date getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(Date matchDate) {
        this.matchDate = matchDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getManMatch() {
        return manMatch;
    }

    public void setManMatch(String manMatch) {
        this.manMatch = manMatch;
    }

    public int getTeamOneScore() {
        return teamOneScore;
    }

    public void setTeamOneScore(int teamOneScore) {
        this.teamOneScore = teamOneScore;
    }

    public int getTeamOneWkts() {
        return teamOneWkts;
    }

    public void setTeamOneWkts(int teamOneWkts) {
        this.teamOneWkts = teamOneWkts;
    }

    public double getTeamOneOvers() {
        return teamOneOvers;
    }

    public void setTeamOneOvers(double teamOneOvers) {
        this.teamOneOvers = teamOneOvers;
    }

    public int getTeamTwoScore() {
        return teamTwoScore;
    }

    public void setTeamTwoScore(int teamTwoScore) {
        this.teamTwoScore = teamTwoScore;
    }

    public int getTeamTwoWkts() {
        return teamTwoWkts;
    }

    public void setTeamTwoWkts(int teamTwoWkts) {
        this.teamTwoWkts = teamTwoWkts;
    }

    public double getTeamTwoOvers() {
        return teamTwoOvers;
    }

    public void setTeamTwoOvers(double teamTwoOvers) {
        this.teamTwoOvers = teamTwoOvers;
    }

    public String getTeamOneLogo() {
        return teamOneLogo;
    }

    public void setTeamOneLogo(String teamOneLogo) {
        this.teamOneLogo = teamOneLogo;
    }

    public String getTeamTwoLogo() {
        return teamTwoLogo;
    }

    public void setTeamTwoLogo(String teamTwoLogo) {
        this.teamTwoLogo = teamTwoLogo;
    }

    /**
     * Zero declares that the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all thirty fields in a fixed order that the Parcel constructor depends on; any field
     * added here must be read at the same position there. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchId);
        dest.writeString(ownerId);
        dest.writeString(tourId);
        dest.writeString(name);
        dest.writeString(teamOneId);
        dest.writeString(teamTwoId);
        // A double written between two strings; the reader must use readDouble at exactly this
        // position.
        dest.writeDouble(overs);
        dest.writeString(venue);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(teamOneTitle);
        dest.writeString(teamOneLogo);
        dest.writeString(teamTwoTitle);
        dest.writeString(teamTwoLogo);
        dest.writeString(result);
        dest.writeString(manMatch);
        dest.writeString(WiningTeam);
        dest.writeString(resultType);
        dest.writeInt(teamOneScore);
        dest.writeInt(teamOneExtra);
        dest.writeInt(teamOneWkts);
        dest.writeDouble(teamOneOvers);
        dest.writeInt(teamTwoScore);
        dest.writeInt(teamTwoExtra);
        dest.writeInt(teamTwoWkts);
        dest.writeDouble(teamTwoOvers);
        dest.writeString(tossWon);
        dest.writeString(battingTeam);
        dest.writeString(playingTeam);
        // A null date is written as a null string, so the reader can tell "no date" apart from a
        // date. For example, a match whose date was never set writes null here, the reader skips
        // parsing, and matchDate comes back null.
        dest.writeString(matchDate != null ? Constents.inputSDF.format(matchDate) : null);
    }

    public String getTossWon() {
        return tossWon;
    }

    public void setTossWon(String tossWon) {
        this.tossWon = tossWon;
    }

    public String getBattingTeam() {
        return battingTeam;
    }

    public void setBattingTeam(String battingTeam) {
        this.battingTeam = battingTeam;
    }

    public String getPlayingTeam() {
        return playingTeam;
    }

    public void setPlayingTeam(String playingTeam) {
        this.playingTeam = playingTeam;
    }

    public int getTeamOneExtra() {
        return teamOneExtra;
    }

    public void setTeamOneExtra(int teamOneExtra) {
        this.teamOneExtra = teamOneExtra;
    }

    public int getTeamTwoExtra() {
        return teamTwoExtra;
    }

    public void setTeamTwoExtra(int teamTwoExtra) {
        this.teamTwoExtra = teamTwoExtra;
    }

    /**
     * Field and accessors keep the spelling WiningTeam, so code calling getWiningTeam or
     * setWiningTeam must use that exact name.
     */
    public String getWiningTeam() {
        return WiningTeam;
    }

    public void setWiningTeam(String winingTeam) {
        WiningTeam = winingTeam;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * Lists every field for logging. The date is shown through Date.toString rather than
     * Constents.inputSDF, so this text differs from the date form used in the Parcel.
     */
    @Override
    public String toString() {
        return "Match{" +
                "matchId='" + matchId + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", tourId='" + tourId + '\'' +
                ", name='" + name + '\'' +
                ", teamOneId='" + teamOneId + '\'' +
                ", teamTwoId='" + teamTwoId + '\'' +
                ", venue='" + venue + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", teamOneTitle='" + teamOneTitle + '\'' +
                ", teamOneLogo='" + teamOneLogo + '\'' +
                ", teamTwoTitle='" + teamTwoTitle + '\'' +
                ", teamTwoLogo='" + teamTwoLogo + '\'' +
                ", result='" + result + '\'' +
                ", manMatch='" + manMatch + '\'' +
                ", tossWon='" + tossWon + '\'' +
                ", battingTeam='" + battingTeam + '\'' +
                ", playingTeam='" + playingTeam + '\'' +
                ", teamOneScore=" + teamOneScore +
                ", teamOneExtra=" + teamOneExtra +
                ", teamOneWkts=" + teamOneWkts +
                ", teamTwoScore=" + teamTwoScore +
                ", teamTwoExtra=" + teamTwoExtra +
                ", teamTwoWkts=" + teamTwoWkts +
                ", overs=" + overs +
                ", teamOneOvers=" + teamOneOvers +
                ", teamTwoOvers=" + teamTwoOvers +
                ", matchDate=" + matchDate +
                ", resultType='" + resultType + '\'' +
                ", WiningTeam='" + WiningTeam + '\'' +
                '}';
    }
}
