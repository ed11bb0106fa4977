/*
 * Wraps a homework result alongside the BaseBean fields. The nested DataBean holds duration, id,
 * right and wrong counts, and score. Both toString methods build a readable dump, with the payload
 * printed inside the outer one.
 */
package com.calmevex.student4.entity;

public class HomeworkResultBean extends BaseBean {

  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  @Override
  public String toString() {
    // Concatenation calls data's toString, so the output shows "data=null" when no payload is set.
    return "HomeworkResultBean{" +
        "data=" + data +
        '}';
  }

  /**
   * A non-static inner class, so constructing a DataBean directly needs an enclosing
   * HomeworkResultBean instance.
   */
  public class DataBean {
    private int duration;
    private int id;
    private int rightCnt;
    private int score;
    private int wrongCnt;

    public int getDuration() {
      return duration;
    }

    public int getId() {
      return id;
    }

    public int getRightCnt() {
      return rightCnt;
    }

    public int getScore() {
      return score;
    }

    public int getWrongCnt() {
      return wrongCnt;
    }

    public void setDuration(int duration) {
      this.duration = duration;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setRightCnt(int rightCnt) {
      this.rightCnt = rightCnt;
    }

    public void setScore(int score) {
      this.score = score;
    }

    public void setWrongCnt(int wrongCnt) {
      this.wrongCnt = wrongCnt;
    }

    @Override
    public String toString() {
      // Prints the fields in the order id, rightCnt, wrongCnt, score, duration, which differs from
      // their declaration order.
      return "DataBean{" +
          "id=" + id +
          ", rightCnt=" + rightCnt +
          ", wrongCnt=" + wrongCnt +
          ", score=" + score +
          ", duration=" + duration +
          '}';
    }
  }
}
