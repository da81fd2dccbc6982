/*
 * Calls back once after every expected message has arrived. expect fills the pending set, and fire
 * removes one message per call. When the set empties and firing is clear, fire sets the flag, then
 * calls the callback. reset clears the flag and refills the set from the last list.
 */
package net.zenvotro.winscanner;

import java.util.HashSet;
import java.util.Set;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 收到所有期望的消息后，回调通知一次
 */
public class Trigger {
    private Set<String> msgSet = new HashSet<String>();
    private String[] msgs;
    private OnTrigger onTrigger;
    private volatile boolean firing = false;

    public void setTriggerCallback(OnTrigger onTrigger) {
        this.onTrigger = onTrigger;
    }

    public void expect(String... msgs) {
        this.msgs = msgs;

        msgSet.clear();
        // A null list leaves the set empty, so the next fire triggers at once.
        if (this.msgs != null) {
            for (String msg : this.msgs) {
                msgSet.add(msg);
            }
        }
    }

    public void fire(String msg) {
        WinLog.t("trigger", "fire " + msg);
        // For example, after expect("a","b"), fire("a") leaves {b}. Then fire("b") triggers, and
        // any further fire is ignored until reset.
        msgSet.remove(msg);
        if (msgSet.isEmpty() && !firing) {
            firing = true;
            if (onTrigger != null) {
                onTrigger.onTrigger(this);
            }
        }
    }

    public void reset() {
        firing = false;
        expect(msgs);
    }

    public boolean isFired() {
        return firing;
    }

    public interface OnTrigger {
        void onTrigger(Trigger trigger);
    }
}
