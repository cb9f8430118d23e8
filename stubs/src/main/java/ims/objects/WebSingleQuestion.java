// Stand-in for the survey engine that compiled scripts run in: a question type.
package ims.objects;

public class WebSingleQuestion extends WebQuestion {
}
