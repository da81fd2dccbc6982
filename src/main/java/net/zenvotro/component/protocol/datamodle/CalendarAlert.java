package net.zenvotro.component.protocol.datamodle;

/**
 * A local calendar reminder shown in the offline message list. The description may hold the
 * placeholders ${name} and ${title}, which the list fills in.
 */
public class CalendarAlert {

    private String title;
    private String alertDate;
    private String alertDes;

    public CalendarAlert(String title, String alertDate) {
        this.title = title;
        this.alertDate = alertDate;
    }

    public String getTitle() {
        return title;
    }

    public String getAlertDate() {
        return alertDate;
    }

    public String getAlertDes() {
        return alertDes;
    }

    public void setAlertDes(String alertDes) {
        this.alertDes = alertDes;
    }
}
