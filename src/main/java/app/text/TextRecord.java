/*
 * Immutable row value for t_text, holding an id, a text id, a tag name, a value text and an update
 * time. The constructor rejects a null tag or value. equals, hashCode and toString all cover the
 * same five fields, so two records with identical fields compare equal and hash alike.
 */
package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TextRecord {

    private final int id;

    private final int textId;

    @NonNull
    private final String tagName;

    @NonNull
    private final String valueText;

    private final int updatedAt;

    public TextRecord(int id, int textId, @NonNull String tagName, @NonNull String valueText, int updatedAt) {
        // The names passed here are the column names, so a failure message names tag_name or
        // value_text.
        Intrinsics.checkNotNullParameter(tagName, "tag_name");
        Intrinsics.checkNotNullParameter(valueText, "value_text");
        this.id = id;
        this.textId = textId;
        this.tagName = tagName;
        this.valueText = valueText;
        this.updatedAt = updatedAt;
    }

    public final int getId() {
        return this.id;
    }

    @NonNull
    public final String getTagName() {
        return this.tagName;
    }

    public final int getTextId() {
        return this.textId;
    }

    public final int getUpdatedAt() {
        return this.updatedAt;
    }

    @NonNull
    public final String getValueText() {
        return this.valueText;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;

        if (!(other instanceof TextRecord)) {
            return false;
        } else {
            TextRecord _other = (TextRecord) other;

            // Fields are compared in declaration order, stopping at the first difference; the
            // strings use null-tolerant equality.
            if (this.id != _other.id) {
                return false;
            } else if (this.textId != _other.textId) {
                return false;
            } else if (!Intrinsics.areEqual(this.tagName, _other.tagName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.valueText, _other.valueText)) {
                return false;
            } else {
                return this.updatedAt == _other.updatedAt;
            }
        }
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field; for id 1 and text id 2 the first
        // step gives 1*31+2 = 33.
        return (((this.id * 31 + this.textId) * 31 + this.tagName.hashCode()) * 31 + this.valueText.hashCode()) * 31 + this.updatedAt;
    }

    @Override
    @NonNull
    public String toString() {
        return "Text(id=" + this.id + ", text_id=" + this.textId + ", tag_name=" + this.tagName + ", value_text=" + this.valueText + ", updated_at=" + this.updatedAt + ')';
    }
}
