package com.gardatec.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Parcelable player; equal by playerId, so lists are searched with an object holding only the id.
 */
public class Player implements Parcelable {
    private String playerId, firstName, lastName, email, mobile, imgUrl;
    private int selected;

    public Player() {
    }

    protected Player(Parcel in) {
        playerId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        mobile = in.readString();
        imgUrl = in.readString();
        selected = in.readInt();
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(imgUrl);
        dest.writeInt(selected);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Player && Objects.equals(playerId, ((Player) obj).playerId);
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
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getSelected() { return selected; }
    public void setSelected(int selected) { this.selected = selected; }
}
