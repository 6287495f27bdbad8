/*
 * A score, a list of label strings and free text that can pass between Android components in a
 * Parcel. writeToParcel and CREATOR must keep the same field order (content, score, labels), or
 * every value after the first mismatch is read into the wrong field.
 */
package com.syterio.cityexpress.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EvaluationRecord implements Parcelable {
    public int score;
    public List<String> labels;
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Null content is written as an empty string, so a record that has been read back never
        // has null content.
        out.writeString(content == null ? "" : content);
        out.writeInt(score);
        out.writeStringList(labels == null ? new ArrayList<String>() : labels);
    }

    public static final Creator<EvaluationRecord> CREATOR = new Creator<EvaluationRecord>() {
        @Override
        public EvaluationRecord createFromParcel(Parcel in) {
            EvaluationRecord model = new EvaluationRecord();
            model.content = in.readString();
            model.score = in.readInt();
            // The list must exist before readStringList fills it; a null labels field was written
            // as an empty list, so it comes back empty rather than null.
            model.labels = new ArrayList<String>();
            in.readStringList(model.labels);
            return model;
        }

        @Override
        public EvaluationRecord[] newArray(int size) {
            return new EvaluationRecord[size];
        }
    };
}
