/*
 * Holds one ball's scoring record for a match and lets it pass between Android components as a
 * Parcelable. Setters fill the fields, writeToParcel flattens them, and the Parcel constructor,
 * reached through CREATOR, rebuilds them in the same fixed order. Identity rests on scoreId alone,
 * so equals and hashCode ignore every other field.
 */
package com.gardatec.match;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Score implements Parcelable {
	
	/**
	 * Key used by equals and hashCode; it may be null, and two records whose ids are both null
	 * compare equal.
	 */
	String scoreId;
	String matchId;					
	String batTeamId;
	String batPlayerId;
	String ballType;
	String ballPlayerId;
	String runType;
	String wkt;
	String wktType;	
	String wktFielderId;
	String runoutPlayerId;
	int ballNo;	
	int runs;
	public String getScoreId() {
		return scoreId;
	}
	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}
	public String getMatchId() {
		return matchId;
	}
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	public String getBatTeamId() {
		return batTeamId;
	}
	public void setBatTeamId(String batTeamId) {
		this.batTeamId = batTeamId;
	}
	public String getBatPlayerId() {
		return batPlayerId;
	}
	public void setBatPlayerId(String batPlayerId) {
		this.batPlayerId = batPlayerId;
	}
	public String getBallType() {
		return ballType;
	}
	public void setBallType(String ballType) {
		this.ballType = ballType;
	}
	public String getBallPlayerId() {
		return ballPlayerId;
	}
	public void setBallPlayerId(String ballPlayerId) {
		this.ballPlayerId = ballPlayerId;
	}
	public String getRunType() {
		return runType;
	}
	public void setRunType(String runType) {
		this.runType = runType;
	}
	public String getWkt() {
		return wkt;
	}
	public void setWkt(String wkt) {
		this.wkt = wkt;
	}
	public String getWktType() {
		return wktType;
	}
	public void setWktType(String wktType) {
		this.wktType = wktType;
	}
	public String getWktFielderId() {
		return wktFielderId;
	}
	public void setWktFielderId(String wktFielderId) {
		this.wktFielderId = wktFielderId;
	}
	public int getBallNo() {
		return ballNo;
	}
	public void setBallNo(int ballNo) {
		this.ballNo = ballNo;
	}
	public int getRuns() {
		return runs;
	}
	public void setRuns(int runs) {
		this.runs = runs;
	}
	public Score(){
		
	}
	/**
	 * Reads eleven strings and then two ints. The order must match writeToParcel exactly, because
	 * a Parcel stores no field names and a one-step shift would put, for example, the matchId
	 * value into scoreId.
	 */
	public Score(Parcel in) {
		this.scoreId = in.readString();
		this.matchId = in.readString();
		this.batTeamId = in.readString();
		this.batPlayerId = in.readString();
		this.ballType = in.readString();
		this.ballPlayerId = in.readString();
		this.runType = in.readString();
		this.wkt = in.readString();
		this.wktType = in.readString();
		this.wktFielderId = in.readString();
		this.runoutPlayerId = in.readString();
		this.ballNo = in.readInt();
		this.runs = in.readInt();
	}
	@Override
	public int describeContents() {
		 
		// Zero means the flattened form carries no file descriptors, which holds because only
		// strings and ints are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(scoreId);
		dest.writeString(matchId);
		dest.writeString(batTeamId);
		dest.writeString(batPlayerId);
		dest.writeString(ballType);
		dest.writeString(ballPlayerId);
		dest.writeString(runType);
		dest.writeString(wkt);
		dest.writeString(wktType);
		dest.writeString(wktFielderId);
		dest.writeString(runoutPlayerId);
		dest.writeInt(ballNo);
		dest.writeInt(runs);
	}
	/**
	 * The Parcelable contract needs this field: the framework finds it by the name CREATOR and
	 * calls createFromParcel, which delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Score> CREATOR
    		= new Parcelable.Creator<Score>() {
    	
    	@Override
		public Score createFromParcel(Parcel p) {
            return new Score(p);
}
 
@Override
public Score[] newArray(int size) {
 return new Score[size];
}
};
@Override
public int hashCode() {
	// Hashes only scoreId, matching equals. For example, two records with scoreId 7 but runs 1 and
	// 4 share a hash and are equal, so a HashSet keeps only the first.
	return (new HashCodeBuilder().append(scoreId)).toHashCode();
}
@Override
public boolean equals(Object obj) {
	// The instanceof test also returns false for null before any cast.
	if (!(obj instanceof Score))
		return false;
	if (obj == this)
		return true;
	Score rhs = (Score) obj;
	return (new EqualsBuilder().append(scoreId, rhs.scoreId))
			.isEquals();
}
	@Override
	public String toString() {
		return "Score [scoreId=" + scoreId + ", matchId=" + matchId
				+ ", batTeamId=" + batTeamId + ", batPlayerId=" + batPlayerId
				+ ", ballType=" + ballType + ", ballPlayerId=" + ballPlayerId
				+ ", runType=" + runType + ", wkt=" + wkt + ", wktType="
				+ wktType + ", wktFielderId=" + wktFielderId + ", ballNo="
				+ ballNo + ", runs=" + runs + "]";
	}
	public String getRunoutPlayerId() {
		return runoutPlayerId;
	}
	public void setRunoutPlayerId(String runoutPlayerId) {
		this.runoutPlayerId = runoutPlayerId;
	}

	
}
