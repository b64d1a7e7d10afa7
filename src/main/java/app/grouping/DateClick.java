/*
 * A named click count that can travel in a Parcel, compared by value on both its name and its
 * count.
 */
package app.grouping;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class DateClick implements Parcelable {

    public String name;

    public int count;

    /**
     * Reads the fields in the order writeToParcel writes them, name then count; changing one order
     * without the other makes every parcel misread.
     */
    public DateClick(Parcel parcel) {
        this.name = parcel.readString();
        this.count = parcel.readInt();
    }

    public DateClick(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.count);
    }


    @NonNull
    public static final Creator<DateClick> CREATOR = new Creator() {
        @NonNull
        public DateClick createFromParcel(@NonNull Parcel parcel) {
            return new DateClick(parcel);
        }

        @NonNull
        public DateClick[] newArray(int size) {
            return new DateClick[size];
        }
    };

    /**
     * Only an object whose class is exactly DateClick can be equal, so subclasses never match;
     * hashCode uses the same two fields so the two methods stay consistent.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class otherClass = other.getClass();
            if (DateClick.class == otherClass) {
                return this.count == ((DateClick) other).count && Objects.equals(this.name, ((DateClick) other).name);
            }
        }
        return false;
    }

    public int hashCode() {

        return Objects.hash(name, count);
    }
}
