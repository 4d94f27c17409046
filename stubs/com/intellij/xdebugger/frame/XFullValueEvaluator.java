// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
    public abstract void startEvaluation(XFullValueEvaluationCallback callback);

    public interface XFullValueEvaluationCallback {
        void evaluated(String fullValue);

        void errorOccurred(String errorMessage);
    }
}
