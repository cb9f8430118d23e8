/*
 * Contract for script hooks run against one request, item, question and questionnaire storage; all
 * three entry points take the same arguments and may throw ScriptRunException or
 * ScriptGoException.
 */
package ims.script;

import cms.server.content.RequestContent;

import ims.engine.IMSQuestionaireStorage;
import ims.objects.WebItem;
import ims.objects.WebQuestion;

public interface ScriptJavaCallInterface
{
	public void executeScriptUncond(RequestContent request, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs ) throws ScriptRunException, ScriptGoException;
	
    public void executeScriptBefore(RequestContent request, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs ) throws ScriptRunException, ScriptGoException;
	
	/**
	 * Only this entry point also declares ScriptBreakException, so its callers must handle one
	 * more outcome.
	 */
	public void executeScriptAfter(RequestContent request, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs ) throws ScriptRunException, ScriptGoException, ScriptBreakException;
	
    /**
     * The interface sets no format for the returned version text.
     */
    public String getVersion();
}
