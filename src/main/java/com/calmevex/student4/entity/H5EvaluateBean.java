/*
 * Describes one evaluation item: button size and centre as floats, the word or sentence, an index
 * and a time, three boolean switches and a list of PrinciplesBean bands. Each PrinciplesBean pairs
 * a minimum and maximum float with an int awardCount and an int feedback value. No code here
 * matches a score against those bands; the class only stores what it is given.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class H5EvaluateBean {
  /**
   * Sizes and centre coordinates pass through as set; no unit conversion or rounding happens here.
   */
  private float btnHeight;
  private float btnWidth;
  private float centerX;
  private float centerY;
  private boolean fake;
  private int index;
  private boolean needResult;
  private boolean prepare;
  /**
   * Null until setPrinciples is called. The list is kept by reference, so later changes the caller
   * makes to that list show up through getPrinciples.
   */
  private List<PrinciplesBean> principles;
  private String sentence;
  private int time;
  private String word;

  public float getBtnHeight() {
    return btnHeight;
  }

  public float getBtnWidth() {
    return btnWidth;
  }

  public float getCenterX() {
    return centerX;
  }

  public float getCenterY() {
    return centerY;
  }

  public int getIndex() {
    return index;
  }

  public List<PrinciplesBean> getPrinciples() {
    return principles;
  }

  public String getSentence() {
    return sentence;
  }

  public int getTime() {
    return time;
  }

  public String getWord() {
    return word;
  }

  /**
   * The boolean getters use the is- prefix, the JavaBeans form for primitive boolean properties.
   */
  public boolean isFake() {
    return fake;
  }

  public boolean isNeedResult() {
    return needResult;
  }

  public boolean isPrepare() {
    return prepare;
  }

  public void setBtnHeight(float btnHeight) {
    this.btnHeight = btnHeight;
  }

  public void setBtnWidth(float btnWidth) {
    this.btnWidth = btnWidth;
  }

  public void setCenterX(float centerX) {
    this.centerX = centerX;
  }

  public void setCenterY(float centerY) {
    this.centerY = centerY;
  }

  public void setFake(boolean fake) {
    this.fake = fake;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setNeedResult(boolean needResult) {
    this.needResult = needResult;
  }

  public void setPrepare(boolean prepare) {
    this.prepare = prepare;
  }

  public void setPrinciples(List<PrinciplesBean> principles) {
    this.principles = principles;
  }

  public void setSentence(String sentence) {
    this.sentence = sentence;
  }

  public void setTime(int time) {
    this.time = time;
  }

  public void setWord(String word) {
    this.word = word;
  }


  /**
   * minimum and maximum are independent fields. Nothing checks that minimum is not above maximum
   * or that bands in the list do not overlap.
   */
  public static class PrinciplesBean {

    private int awardCount;
    private int feedback;
    private float maximum;
    private float minimum;

    public int getAwardCount() {
      return awardCount;
    }

    public int getFeedback() {
      return feedback;
    }

    public float getMaximum() {
      return maximum;
    }

    public float getMinimum() {
      return minimum;
    }


    public void setAwardCount(int awardCount) {
      this.awardCount = awardCount;
    }

    public void setFeedback(int feedback) {
      this.feedback = feedback;
    }

    public void setMaximum(float maximum) {
      this.maximum = maximum;
    }

    public void setMinimum(float minimum) {
      this.minimum = minimum;
    }
  }
}
