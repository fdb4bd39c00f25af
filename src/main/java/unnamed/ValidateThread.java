/*
 * Checks a name and score with the score server on its own thread, since run() just calls
 * validate() and reports any throwable. validate() sets the owner canvas to state 3 and builds a
 * request from both texts. It maps the reply to a result: null gives -1, a reply equal to okPrefix
 * gives 0, anything else gives 1. On 0 it stores the texts in the selected row, submits and saves,
 * then renders.
 */
package unnamed;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

/**
 * Checks the entered name and score with the score server and stores the
 * entry when it is accepted.
 */
final class ValidateThread extends Thread
{
    private final HighScoreCanvas owner;

    ValidateThread(HighScoreCanvas c)
    {
        owner = c;
    }

    public final void validate()
    {
        owner.setState(3);
        int res;

        String nameStr = owner.inputText.toString();
        String scoreStr = owner.secondaryText.toString();

        // The request text "valid,name,score" goes through xorChars and toHexString before being
        // appended to scoreUrl.
        String url = new StringBuffer().append(owner.scoreUrl).append(HighScoreCanvas.toHexString(HighScoreCanvas.xorChars(new StringBuffer().append("valid,").append(nameStr).append(",").append(scoreStr).toString().toCharArray()))).toString();
        String resp = HighScoreCanvas.fetchText(url, false);

        if (resp == null)
        {
            res = -1;
        }
        else
        {
            if (resp.equals(owner.okPrefix))
                res = 0;
            else
                res = 1;
        }

        if (res == 0)
        {
            owner.setState(5);
            owner.names[owner.currentTab][owner.selectedRow] = owner.inputText.toString();
            owner.altNames[owner.currentTab][owner.selectedRow] = owner.secondaryText.toString();
            // res is reused here: a positive submitScore result leads to state 7 below, a negative
            // one to state 6.
            res = owner.submitScore(owner.selectedRow);

            if (res == 0)
                owner.editable[owner.currentTab][owner.selectedRow] = true;

            // Scores are saved whether or not the submission succeeded.
            owner.saveScores();

            if (res == 0)
                owner.setState(2);
        }

        if (res > 0)
        {
            owner.setState(7);
        }
        else if (res < 0)
        {
            owner.setState(6);
        }

        owner.render();
    }

    @Override
    public final void run()
    {
        try
        {
            validate();
        }
        catch (Throwable e)
        {
            CrashReporter.crashReport(e);
        }
    }
}
