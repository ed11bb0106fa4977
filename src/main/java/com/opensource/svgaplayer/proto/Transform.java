/*
 * Wire protobuf message holding six optional floats under tags 1 to 6, plus any unknown fields
 * read from the wire. Instances are immutable: Builder collects values, build() creates the
 * message, and newBuilder copies everything back for editing. TransformAdapter writes non-null
 * fields in tag order followed by the unknown bytes. When decoding, it reads tags until the end
 * marker, sends known tags to Builder setters and keeps the rest as unknown fields, so they
 * survive a decode and re-encode. equals and hashCode both include the unknown fields.
 */
package com.opensource.svgaplayer.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

public final class Transform extends Message<Transform, com.opensource.svgaplayer.proto.Transform.Builder> {
    public static final ProtoAdapter<Transform> ADAPTER = new TransformAdapter();
    /**
     * All six defaults chain to one 0.0F value, and nothing here applies them, so absent fields
     * stay null after decode or build.
     */
    public static final Float DEFAULT_SCALE_X = 0.0F;
    public static final Float DEFAULT_SKEW_Y = DEFAULT_SCALE_X;
    public static final Float DEFAULT_SKEW_X = DEFAULT_SKEW_Y;
    public static final Float DEFAULT_SCALE_Y = DEFAULT_SKEW_X;
    public static final Float DEFAULT_TRANSLATE_X = DEFAULT_SCALE_Y;
    public static final Float DEFAULT_TRANSLATE_Y = DEFAULT_TRANSLATE_X;
    /**
     * null means the field is absent and is left out of encoding; a to ty map to tags 1 to 6.
     */
    public final Float a;
    public final Float b;
    public final Float c;
    public final Float d;
    public final Float tx;
    public final Float ty;

    public Transform(Float a, Float b, Float c, Float d, Float tx, Float ty, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tx = tx;
        this.ty = ty;
    }

    public com.opensource.svgaplayer.proto.Transform.Builder newBuilder() {
        com.opensource.svgaplayer.proto.Transform.Builder builder = new com.opensource.svgaplayer.proto.Transform.Builder();
        builder.a = this.a;
        builder.b = this.b;
        builder.c = this.c;
        builder.d = this.d;
        builder.tx = this.tx;
        builder.ty = this.ty;
        // Carries the unknown fields over so a message rebuilt from this builder still re-encodes
        // them.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Transform)) {
            return false;
        } else {
            Transform o = (Transform)other;
            // Unknown bytes are compared as well, so two transforms with equal floats but
            // different unknown fields are not equal.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.a, o.a) && Internal.equals(this.b, o.b) && Internal.equals(this.c, o.c) && Internal.equals(this.d, o.d) && Internal.equals(this.tx, o.tx) && Internal.equals(this.ty, o.ty);
        }
    }

    public int hashCode() {
        // Cached in the inherited hashCode field, where 0 means not yet computed; a true hash of 0
        // is recomputed on every call. The result is
        // ((((((U*37+a)*37+b)*37+c)*37+d)*37+tx)*37+ty), with null fields counting 0 and int
        // overflow wrapping.
        int result = this.hashCode;
        if (result == 0) {
            int hash = this.unknownFields().hashCode() * 37;
            Float value = this.a;
            result = hash + (value != null ? value.hashCode() : 0);
            value = this.b;
            hash = (result * 37 + (value != null ? value.hashCode() : 0)) * 37;
            value = this.c;
            result = hash + (value != null ? value.hashCode() : 0);
            hash = result * 37;
            value = this.d;
            result = hash + (value != null ? value.hashCode() : 0);
            hash = result * 37;
            value = this.tx;
            result = hash + (value != null ? value.hashCode() : 0);
            hash = result * 37;
            value = this.ty;
            result = hash + (value != null ? value.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.a != null) {
            builder.append(", a=").append(this.a);
        }

        if (this.b != null) {
            builder.append(", b=").append(this.b);
        }

        if (this.c != null) {
            builder.append(", c=").append(this.c);
        }

        if (this.d != null) {
            builder.append(", d=").append(this.d);
        }

        if (this.tx != null) {
            builder.append(", tx=").append(this.tx);
        }

        if (this.ty != null) {
            builder.append(", ty=").append(this.ty);
        }

        // Each piece starts with ", ", and replacing the first two characters turns it into
        // "Transform{"; with every field null, StringBuilder clamps the end index and the result
        // is "Transform{}".
        return builder.replace(0, 2, "Transform{").append('}').toString();
    }

    private static final class TransformAdapter extends ProtoAdapter<Transform> {
        TransformAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Transform.class);
        }

        public int encodedSize(Transform value) {
            // Must match exactly what encode writes. Each present float costs a 1-byte key plus 4
            // fixed32 bytes, so all six present and no unknown fields gives 30 bytes.
            int fieldSize = value.a != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.a) : 0;
            int sizeA = fieldSize;
            fieldSize = value.b != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.b) : 0;
            int sizeB = fieldSize;
            fieldSize = value.c != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.c) : 0;
            int sizeC = fieldSize;
            fieldSize = value.d != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.d) : 0;
            int sizeD = fieldSize;
            fieldSize = value.tx != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.tx) : 0;
            int sizeTx = fieldSize;
            fieldSize = value.ty != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.ty) : 0;
            return sizeA + sizeB + sizeC + sizeD + sizeTx + fieldSize + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, Transform value) throws IOException {
            if (value.a != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.a);
            }

            if (value.b != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.b);
            }

            if (value.c != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.c);
            }

            if (value.d != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.d);
            }

            if (value.tx != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.tx);
            }

            if (value.ty != null) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.ty);
            }

            // Unknown bytes always follow the known fields, whatever their original position on
            // the wire.
            writer.writeBytes(value.unknownFields());
        }

        public Transform decode(ProtoReader reader) throws IOException {
            com.opensource.svgaplayer.proto.Transform.Builder builder = new com.opensource.svgaplayer.proto.Transform.Builder();
            // The token must be passed to endMessage so the reader can check it consumed exactly
            // this message's bytes.
            long token = reader.beginMessage();

            while(true) {
                while(true) {
                    int tag = reader.nextTag();
                    // -1 signals the end of this message; fields never seen stay null in the built
                    // result.
                    if (tag == -1) {
                        reader.endMessage(token);
                        return builder.build();
                    }

                    switch(tag) {
                        case 1:
                            builder.setScaleX(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 2:
                            builder.setSkewY(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 3:
                            builder.setSkewX(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 4:
                            builder.setScaleY(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 5:
                            builder.setTranslateX(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 6:
                            builder.setTranslateY(ProtoAdapter.FLOAT.decode(reader));
                            break;
                        default:
                            // Unknown tags are decoded raw by their wire encoding and stored, so
                            // encode writes them back instead of dropping them.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object fieldValue = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, fieldValue);
                    }
                }
            }
        }
    }

    /**
     * Every field is optional: build() checks nothing and passes null through for any field that
     * was never set.
     */
    public static final class Builder extends Message.Builder<Transform, com.opensource.svgaplayer.proto.Transform.Builder> {
        public Float a;
        public Float b;
        public Float c;
        public Float d;
        public Float tx;
        public Float ty;

        public Builder() {
        }

        /**
         * Sets a, which is written under tag 1; each setter below assigns only its one field and
         * returns this for chaining.
         */
        public com.opensource.svgaplayer.proto.Transform.Builder setScaleX(Float value) {
            this.a = value;
            return this;
        }

        public com.opensource.svgaplayer.proto.Transform.Builder setSkewY(Float value) {
            this.b = value;
            return this;
        }

        public com.opensource.svgaplayer.proto.Transform.Builder setSkewX(Float value) {
            this.c = value;
            return this;
        }

        public com.opensource.svgaplayer.proto.Transform.Builder setScaleY(Float value) {
            this.d = value;
            return this;
        }

        public com.opensource.svgaplayer.proto.Transform.Builder setTranslateX(Float value) {
            this.tx = value;
            return this;
        }

        public com.opensource.svgaplayer.proto.Transform.Builder setTranslateY(Float value) {
            this.ty = value;
            return this;
        }

        public Transform build() {
            // buildUnknownFields gathers what addUnknownField and addUnknownFields put into this
            // builder.
            return new Transform(this.a, this.b, this.c, this.d, this.tx, this.ty, super.buildUnknownFields());
        }
    }
}
