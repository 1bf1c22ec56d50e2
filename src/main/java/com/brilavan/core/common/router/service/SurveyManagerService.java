/*
 * Mirrors the question contract, with getState for the int state and setOnSurveyInterface
 * registering a QuestionInterface callback.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.QuestionInterface;

public interface SurveyManagerService {

    public void init();

    int  getState();
    void getQuestionWinConfig();

    public void getVerForNet();
    void setOnSurveyInterface(QuestionInterface callback);

    void openH5(String url);
}
