/*
 * Runnable that reloads the XML through the presenter of the XmlCallback that scheduled it.
 */
package com.calmevex.student4.ui.classroom;

class RetryXmlTask implements Runnable {
    final XmlCallback xmlCallback;

    RetryXmlTask(XmlCallback xmlCallback) {
        this.xmlCallback = xmlCallback;
    }

    @Override
    public void run() {
        xmlCallback.presenter.loadXml();
    }
}
