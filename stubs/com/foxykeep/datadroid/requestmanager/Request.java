// Stand-in for DataDroid's Request (the library is not served by any registry).
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A request type with typed parameters. Two requests are equal when their type and parameters
 * are; with the memory cache on, the RequestManager keeps the last result of an equal request.
 */
public final class Request implements Parcelable {

	private final int mRequestType;
	private boolean mMemoryCacheEnabled;
	private final Bundle mParams;

	public Request(int requestType) {
		this(requestType, false, new Bundle());
	}

	private Request(int requestType, boolean memoryCacheEnabled, Bundle params) {
		mRequestType = requestType;
		mMemoryCacheEnabled = memoryCacheEnabled;
		mParams = params;
	}

	public int getRequestType() {
		return mRequestType;
	}

	public void setMemoryCacheEnabled(boolean enabled) {
		mMemoryCacheEnabled = enabled;
	}

	public boolean isMemoryCacheEnabled() {
		return mMemoryCacheEnabled;
	}

	public Request put(String name, boolean value) {
		mParams.putBoolean(name, value);
		return this;
	}

	public Request put(String name, int value) {
		mParams.putInt(name, value);
		return this;
	}

	public Request put(String name, long value) {
		mParams.putLong(name, value);
		return this;
	}

	public Request put(String name, String value) {
		mParams.putString(name, value);
		return this;
	}

	public Request put(String name, Serializable value) {
		mParams.putSerializable(name, value);
		return this;
	}

	public boolean contains(String name) {
		return mParams.containsKey(name);
	}

	public boolean getBoolean(String name) {
		return mParams.getBoolean(name);
	}

	public int getInt(String name) {
		return mParams.getInt(name);
	}

	public long getLong(String name) {
		return mParams.getLong(name);
	}

	public String getString(String name) {
		return mParams.getString(name);
	}

	public Serializable getSerializable(String name) {
		return mParams.getSerializable(name);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Request)) {
			return false;
		}
		Request other = (Request) o;
		if (mRequestType != other.mRequestType || !mParams.keySet().equals(other.mParams.keySet())) {
			return false;
		}
		for (String key : mParams.keySet()) {
			Object a = mParams.get(key);
			Object b = other.mParams.get(key);
			if (a == null ? b != null : !a.equals(b)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return 31 * mRequestType + mParams.keySet().hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRequestType);
		dest.writeInt(mMemoryCacheEnabled ? 1 : 0);
		dest.writeBundle(mParams);
	}

	public static final Creator<Request> CREATOR = new Creator<Request>() {
		@Override
		public Request createFromParcel(Parcel in) {
			return new Request(in.readInt(), in.readInt() == 1, in.readBundle(Request.class.getClassLoader()));
		}

		@Override
		public Request[] newArray(int size) {
			return new Request[size];
		}
	};
}
