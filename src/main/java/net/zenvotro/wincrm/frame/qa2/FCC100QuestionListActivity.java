package net.zenvotro.wincrm.frame.qa2;

/**
 * FC_C100: the signed-in user's questions.
 */
public class FCC100QuestionListActivity extends QuestionListActivity {

    @Override
    protected boolean isMine() {
        return true;
    }
}
