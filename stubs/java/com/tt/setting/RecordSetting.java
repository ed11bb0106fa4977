/* Stand-in for the speech-scoring SDK (vendor JNI library, not served): one evaluation request. */
package com.tt.setting;

public class RecordSetting {

    private String coreType;
    private String refText = "";
    private String refAudio = "";
    private int qType = 0;
    private String keywords = "";
    private String audioType = "wav";
    private int sampleRate = 16000;
    private int channel = 1;
    private boolean needRequestParamsInResult = false;
    private boolean needWordScoreInParagraph = true;
    private boolean needAttachAudioUrlInResult = false;
    private boolean needPhonemeOutputInWord = false;
    private boolean needSoundIntensity = false;
    private String dictType = "";
    /** Scores run from 0 to scale. */
    private int scale = 100;
    /** Scores are rounded to a multiple of precision. */
    private double precision = 1;
    private double slack = 0;
    private int agegroup = 3;
    private String recordFilePath = "";
    private String recordName = "";

    /** Alignment against reference audio ("align.eval"). */
    public RecordSetting(String refAudio) {
        this.coreType = "align.eval";
        this.refAudio = refAudio == null ? "" : refAudio;
    }

    /** Open question ("open.eval") of the given question type. */
    public RecordSetting(String refText, int qType) {
        this.coreType = "open.eval";
        this.refText = refText == null ? "" : refText;
        this.qType = qType;
    }

    /** Reading of refText with the given core type, e.g. "word.eval" or "sent.eval". */
    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText == null ? "" : refText;
    }

    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public String getRefAudio() {
        return refAudio;
    }

    public int getqType() {
        return qType;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getAudioType() {
        return audioType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isNeedRequestParamsInResult() {
        return needRequestParamsInResult;
    }

    public boolean isNeedWordScoreInParagraph() {
        return needWordScoreInParagraph;
    }

    public boolean isNeedAttachAudioUrlInResult() {
        return needAttachAudioUrlInResult;
    }

    public boolean isNeedPhonemeOutputInWord() {
        return needPhonemeOutputInWord;
    }

    public RecordSetting setNeedSoundIntensity(boolean need) {
        this.needSoundIntensity = need;
        return this;
    }

    public boolean isNeedSoundIntensity() {
        return needSoundIntensity;
    }

    public String getDict_type() {
        return dictType;
    }

    public int getScale() {
        return scale;
    }

    public double getPrecision() {
        return precision;
    }

    public double getSlack() {
        return slack;
    }

    public RecordSetting setAgegroup(int agegroup) {
        this.agegroup = agegroup;
        return this;
    }

    public int getAgegroup() {
        return agegroup;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public String getRecordName() {
        return recordName;
    }
}
