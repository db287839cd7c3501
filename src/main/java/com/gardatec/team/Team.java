package com.gardatec.team;

import android.os.Parcel;
import android.os.Parcelable;

public class Team implements Parcelable {
    private String teamId, createrId, teamTitle, teamDesc, teamLogo;

    public Team() {
    }

    protected Team(Parcel in) {
        teamId = in.readString();
        createrId = in.readString();
        teamTitle = in.readString();
        teamDesc = in.readString();
        teamLogo = in.readString();
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamId);
        dest.writeString(createrId);
        dest.writeString(teamTitle);
        dest.writeString(teamDesc);
        dest.writeString(teamLogo);
    }

    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getCreaterId() { return createrId; }
    public void setCreaterId(String createrId) { this.createrId = createrId; }
    public String getTeamTitle() { return teamTitle; }
    public void setTeamTitle(String teamTitle) { this.teamTitle = teamTitle; }
    public void setTeamDesc(String teamDesc) { this.teamDesc = teamDesc; }
    public String getTeamLogo() { return teamLogo; }
    public void setTeamLogo(String teamLogo) { this.teamLogo = teamLogo; }
}
