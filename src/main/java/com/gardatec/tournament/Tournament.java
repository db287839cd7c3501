package com.gardatec.tournament;

import android.os.Parcel;
import android.os.Parcelable;

public class Tournament implements Parcelable {
    private String tourId, createrId, tourTitle;

    public Tournament() {
    }

    protected Tournament(Parcel in) {
        tourId = in.readString();
        createrId = in.readString();
        tourTitle = in.readString();
    }

    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tourId);
        dest.writeString(createrId);
        dest.writeString(tourTitle);
    }

    public String getTourId() { return tourId; }
    public void setTourId(String tourId) { this.tourId = tourId; }
    public void setCreaterId(String createrId) { this.createrId = createrId; }
    public String getTourTitle() { return tourTitle; }
    public void setTourTitle(String tourTitle) { this.tourTitle = tourTitle; }
}
