/*
 * Parcelable card holding a number, title, body, optional audio id, favorite and locked flags and
 * a custom name. The Parcel writer and the private Parcel constructor must handle the fields in
 * the same order. Display helpers build a numbered or formatted title and a Track for playback.
 */
package com.rallania.stresslesscards;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallania.common.musicplayer.Track;
import com.rallania.common.util.TextFormatter;

public class Card implements Parcelable {
	private int number;
	private String title;
	private String body;
	private String audioId;
	private boolean favorite;
	private boolean locked = false;
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setFavorite(boolean fav){
		favorite = fav;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setAudioId(String id) {
		this.audioId = id;
	}
	
	/**
	 * Prefixes the audio id with "audio/", so id "mp3" gives "audio/mp3". toMediaItem passes this
	 * as the track source.
	 */
	public String getAudioMimeType() {
		return "audio/"+audioId;
	}
	
	private String customName;
	public void setCustomName(String name) {
			this.customName = name;
	}
	
	
	public Card() { }

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(number);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(audioId);
		// Booleans travel as one byte, 1 or 0, and are read back by comparing with 1.
		dest.writeByte((byte) (favorite ? 1 : 0));
		dest.writeString(customName);
		dest.writeByte((byte) (locked ? 1 : 0));
	}
	
	private Card(Parcel in) {
		number = in.readInt();
		title = in.readString();
		body = in.readString();
		audioId = in.readString();
		favorite = in.readByte() == 1;
		customName = in.readString();
		locked = in.readByte() == 1;
	}
	
	/**
	 * Number 3 with title "Calm" gives "3. " followed by the formatted title.
	 */
	public CharSequence getNumberedTitle() {
		return Integer.toString(number) + ". " + getTitleText();
	}
	
	public String getTitleText() {
		return TextFormatter.format(getTitle());
	}

	public Track toMediaItem() {
		// The Track arguments are title, artist, source and genre. The title fills both title and
		// genre, and the artist is empty.
		return new Track(title, "", getAudioMimeType(), title);
	}

	public static final Parcelable.Creator<Card> CREATOR
			= new Parcelable.Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};

	public boolean hasAudio() {
		return (audioId != null && !audioId.isEmpty());
	}

	/**
	 * Falls back to the raw title when customName is null or empty.
	 */
	public String getDisplayName() {
		if (customName != null && !customName.isEmpty())
			return customName;
		else
			return getTitle();
	}
}
