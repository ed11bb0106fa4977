/*
 * Wraps a ConfigData payload alongside the BaseBean fields; data stays null until setData is
 * called.
 */
package com.calmevex.student4.entity;

public class ClientConfigBean extends BaseBean {

  private ConfigData data;

  public ConfigData getData() {
    return data;
  }

  public void setData(ConfigData data) {
    this.data = data;
  }

}
