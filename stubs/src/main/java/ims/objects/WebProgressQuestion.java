// Stand-in for the survey engine that compiled scripts run in: a question type.
package ims.objects;

public class WebProgressQuestion extends WebQuestion {
}
