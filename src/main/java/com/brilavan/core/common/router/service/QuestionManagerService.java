/*
 * Declares a question feature contract: init, an int result state, window config and version
 * fetches, a QuestionInterface callback, and opening an H5 url.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.QuestionInterface;

public interface QuestionManagerService {

    public void init();

    int  getQuestionResState();
    void getQuestionWinConfig();

    public void getVerForNet();
    void setOnQusetionInterface(QuestionInterface callback);


    void openH5(String url);
}
