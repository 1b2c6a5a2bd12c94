/*
 * JSP tag that, when the request parameter showteam is "true", writes a standalone HTML page
 * holding one image and skips the tag's body; otherwise the body is included unchanged.
 */
package com.hp.webapp.toolboxmanager;

import com.hp.webapp.toolboxmanager.devkit.DebugOutput;
import com.hp.webapp.toolboxmanager.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class HpbttpTag extends TagSupport implements IHWEPConstants {

	public int doStartTag() {
		int result= EVAL_BODY_INCLUDE;
		try {
			// Comparing from the literal side treats an absent parameter (null) as false without a
			// null check.
			if("true".equals(pageContext.getRequest().getParameter("showteam"))) {
				pageContext.getOut().println("<html><head><title>Untitled Document</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head>");
				pageContext.getOut().println("<body bgcolor=\"#FFFFFF\" text=\"#000000\"><div align=\"center\"><img src=\"../images/hptt.jpg\" width=\"667\" height=\"500\" align=\"absmiddle\"></div>");
				pageContext.getOut().println("</body></html>");
				result = SKIP_BODY;
			}
		} catch (Exception err) {
			// A write failure is only logged, so the body is still included.
			DebugOutput.println("Exception writing the Toolbox Team page: " + err.getMessage(), 5);
			LogFile.msg("Exception writing the Toolbox Team page: " + err.getMessage());
		}
		return result;
	}

	public int doAfterBody() {
		// Returning SKIP_BODY here stops the body from being evaluated a second time.
		return SKIP_BODY;
	}
}
