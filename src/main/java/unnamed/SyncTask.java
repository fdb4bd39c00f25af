package unnamed;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.util.Vector;

final class SyncTask extends Thread {
    private final HighScoreCanvas owner;

    SyncTask(final HighScoreCanvas owner) {
        this.owner = owner;
    }

    /**
     * Both requests pass through xorChars and toHexString and are appended to scoreUrl.
     */
    public final void execute() {
        final HighScoreCanvas owner = this.owner;
        final String response = HighScoreCanvas.fetchText(owner.scoreUrl
                + HighScoreCanvas.toHexString(HighScoreCanvas.xorChars(("synchronize,,," + owner.buildStoreKey()).toCharArray())),
                true);
        // Entries are separated by '|', and each holds an id, a name and points separated by ','.
        if (response != null && response.startsWith(owner.okPrefix)) {
            final Vector split = HighScoreCanvas.split(response.substring(owner.okPrefix.length()), '|');
            if (split.size() != 0) {
                final int countHighlighted = owner.countHighlighted();
                // Trims the list so that it and the highlighted entries together number at most 9.
                while (split.size() > 9 - countHighlighted) {
                    split.removeElementAt(split.size() - 1);
                }
                for (int i = 0; i < split.size(); ++i) {
                    final Vector fields = HighScoreCanvas.split((String) split.elementAt(i), ',');
                    try {
                        final int entryId = Integer.parseInt((String) fields.elementAt(0));
                        final String name = (String) fields.elementAt(1);
                        final int points = Integer.parseInt((String) fields.elementAt(2));
                        // Entries already in the table are not inserted again.
                        if (owner.indexOfEntry(entryId) == -1) {
                            owner.insertScore(entryId, name, "", points, false, true);
                        }
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // an entry with a missing or non-numeric field is skipped
                    }
                }
                final String scoreUrl = owner.scoreUrl;
                final Vector unranked = new Vector();
                String request = "getpos";
                // Collects entries of the current tab that have an id but no rank, from slot 8
                // down to 0.
                for (int j = 8; j >= 0; --j) {
                    if (owner.ranks[owner.currentTab][j] == -1 && owner.entryIds[owner.currentTab][j] != -1) {
                        request = request.concat(new StringBuffer().append(",").append(owner.entryIds[owner.currentTab][j]).toString());
                        unranked.addElement(new Integer(j));
                    }
                }
                final String positions = HighScoreCanvas.fetchText(scoreUrl + HighScoreCanvas.toHexString(HighScoreCanvas.xorChars(request.toCharArray())),
                        true);
                if (positions != null && positions.startsWith(owner.okPrefix)) {
                    final Vector ranks = HighScoreCanvas.split(positions.substring(owner.okPrefix.length()), ',');
                    // Ranks are matched to the collected slots by order. Extra ranks are ignored,
                    // and a rank of 0 or less, or one that is no number, leaves the slot at -1.
                    for (int k = 0; k < ranks.size(); ++k) {
                        if (k < unranked.size()) {
                            try {
                                final int rank = Integer.parseInt((String) ranks.elementAt(k));
                                if (rank > 0) {
                                    owner.ranks[owner.currentTab][((Integer) unranked.elementAt(k)).intValue()] = rank;
                                }
                            } catch (NumberFormatException e) {
                                // skipped
                            }
                        }
                    }
                }
            }
        }
        // Runs on failure too, so the screen always leaves the syncing state.
        this.owner.saveScores();
        this.owner.setState(2);
        this.owner.render();
    }

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Throwable t) {
            CrashReporter.crashReport(t);
        }
    }
}
