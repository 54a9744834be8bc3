package org.obrinix.graph.parser;

import com.sun.xml.bind.StringInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;

/**
 * Elabora, tramite DOM4j, l'SVG di un processo decorandone i nodi con
 * script, collegamenti ai SubProcess e colori di stato.
 */
public class SvgParser {
	

	// Parameters
	long _processId;
	/**
	 * Zero means no instance: the start-step check and the generated showSubProcess script both
	 * branch on it.
	 */
	long _processInstanceId;
	Document _svgDocument = null;
	IProcessInfo _processInfo = null;

	// Service members
	private Map<String, String> namespaceMap = null;
	private static final Log log = LogFactory.getLog(SvgParser.class);
	public static final String NODE_LABEL = "node";
	public static final String EDGE_LABEL = "edge";

	/**
	 * Used without an instance id, so _processInstanceId stays 0.
	 */
	public SvgParser(long processId, String svg, IProcessInfo processInfo)
			throws Exception {
		_processId = processId;
		_processInfo = processInfo;
		initInputSvgBean(svg);
	}

	public SvgParser(long processId, long processInstanceId, String svg,
			IProcessInfo processInfo) throws Exception {
		_processId = processId;
		_processInstanceId = processInstanceId;
		_processInfo = processInfo;
		initInputSvgBean(svg);
	}

	/**
	 * The svg and xlink prefixes registered here are the ones every XPath query in this class
	 * relies on, so this must run before any query.
	 */
	private void initInputSvgBean(String roughSvg) throws Exception {
		// Creating Xml representation from Input SVG
		SAXReader reader = new SAXReader();
		InputStream is = new StringInputStream(roughSvg);
		_svgDocument = reader.read(is);
		namespaceMap = new HashMap<String, String>();
		namespaceMap.put("svg", "http://www.w3.org/2000/svg");
		namespaceMap.put("xlink", "http://www.w3.org/1999/xlink");
	}

	// utilizza il namespace specificato per eff. la query
	private Element evalXPathSingleNode(Element doc, String xPathExpressionString) {
		XPath xPathExpression = new DefaultXPath(xPathExpressionString);
		xPathExpression.setNamespaceURIs(namespaceMap);
		return (Element) xPathExpression.selectSingleNode(doc);
	}

	// utilizza il namespace specificato per eff. la query
	private List<Element> evalXPathNodes(Element doc,
			String xPathExpressionString) {
		XPath xPathExpression = new DefaultXPath(xPathExpressionString);
		xPathExpression.setNamespaceURIs(namespaceMap);
		return xPathExpression.selectNodes(doc);
	}

	/**
	 * Keeps only elements whose attribute equals attributeValue exactly; the XPath is evaluated
	 * from the /svg root and an empty match yields an empty list.
	 */
	public List<Element> getFilteredSourceBeanAttributeAsList(String xpath,
			String attributeName, String attributeValue) {
		List<Element> nodes = new ArrayList<Element>();
		Element root = (Element) _svgDocument.selectSingleNode("/svg");
		List<Element> elements = evalXPathNodes(root, xpath);
		if (elements.size() == 0) {
			return nodes;
		}

		for (Element element : elements) {
			if (element.attribute(attributeName).getValue().compareTo(
					attributeValue) == 0) {
				nodes.add(element);
			}
		}
		return nodes;
	}

	/**
	 * Changes the loaded document in place, so later calls see the widened width, renamed texts
	 * and added script.
	 */
	public String createProcessSvgString() throws Exception {
		// loading and cleaning svg document
		try {
			Element svg = ((Element) _svgDocument.selectSingleNode("/svg"));
			String width = svg.valueOf("@width");
			svg.attribute("width").setValue(
					this.getBiggerWidth(width));

			// Each node group is a g element with class "node" inside another g element.
			List<Element> elementList = getFilteredSourceBeanAttributeAsList(
					"//svg:g/svg:g", "class", NODE_LABEL); 
			String stepName = null;
			for (Element element : elementList) {
				Element anchor = evalXPathSingleNode(element, "svg:a");
				anchor.attribute("href").setValue("javascript:void(0)");
				stepName = evalXPathSingleNode(element, "svg:title").getText(); // title
				// contains
				// stepname
				// like
				// org.obrinix.step_v_1
				Element text = evalXPathSingleNode(element, "svg:a/svg:text");
				// When the title is empty, the visible label is used as the step name instead.
				if (stepName == null || stepName.isEmpty()) {
					stepName = text.getText();
				}
				Attribute y = text.attribute("y");
				// Spreads apart labels that share this label's y before the text is renamed.
				modifyCoordinateNextText(y.getValue());
				// The group id keeps the full step name; only the displayed text is shortened.
				element.attribute("id").setValue(stepName);
				
				String decoratedStepName = decorateStepName(stepName);
				// strip a further dotted prefix, if any
				int dotPos = decoratedStepName.indexOf('.');
				// Together with decorateStepName this keeps the last part, e.g.
				// "org.obrinix.step_v_1" -> "obrinix.step" -> "step".
				if (dotPos != -1)
					decoratedStepName = decoratedStepName.substring(dotPos + 1);
				StepInfo step = _processInfo.getStepInfo(stepName);
				text.setText(decoratedStepName);
				
				// Set before the SubProcess label copies it, so that label becomes
				// "font-size:6.00pt;font-style:italic;".
				text.attribute("style").setValue("font-size:6.00pt;");
				text.addAttribute("title", "Step");
				text.addAttribute("onclick", "showDetail(evt, "
						+ step.getStepID() + ");");
				// Only for a process without an instance; with an instance,
				// createProcessInstanceSvgString colours nodes instead.
				if (step.isStartStep()&& _processInstanceId == 0) {
						if (step.getStepState() == 1) {
							changeNodeState(IProcessInfo.TRANSITION_FAULTED,
									element);
						}
					
				}
				// aggiungere eventuali foglie per SubProcess
				SubProcessInfo subProcess = _processInfo
						.getSubProcessInfo(stepName);
				if (subProcess != null) {
					// The SubProcess label goes inside the same anchor, 10 units below the step
					// label, e.g. y 50 -> 60.0.
					Element newText = anchor.addElement("text");
					newText.addAttribute("style", text.attributeValue("style"));
					newText.addAttribute("text-anchor", text
							.attributeValue("text-anchor"));
					newText.addAttribute("x", text.attributeValue("x"));
					Double subProcessCoordinate = Double.parseDouble(text
							.attributeValue("y")) + 10;
					newText.addAttribute("y", subProcessCoordinate.toString());
					newText.addAttribute("onclick", "showSubProcess(evt, "
							+ subProcess.getId() + ", " + step.getStepID()
							+ ");");
					newText.setText(subProcess.getName());
					this.changeStyle("font-style:", "italic", newText);
					newText.addAttribute("title", "SubProcess");
				}

			}

			// Setting Script
			Element script = _svgDocument.getRootElement().addElement("script");
			setCDATABean(script);

		} catch (Exception sbe) {
			log.error("SvgParser::createProcessSvgString: ", sbe);
			throw sbe;
		}

		return _svgDocument.asXML();
	}

	/**
	 * Rimuove dal nome del nodo il prefisso fino al primo punto e il
	 * suffisso di versione "_v_".
	 */
	private String decorateStepName(String stepName) {
		// Cuts only up to the first dot, then everything from the first "_v_".
		int pos = stepName.indexOf('.');
		if(pos != -1)
			stepName = stepName.substring(pos+1);
		
		pos = stepName.indexOf("_v_");
		if(pos != -1)
			stepName = stepName.substring(0, pos);
		
		return stepName;
	}

	/**
	 * Among all labels with this y, the first stays, the second moves up 6 and the third down 6,
	 * then the cycle repeats; e.g. y 50 gives 50.0, 44.0, 56.0, 50.0. A single label is left
	 * untouched.
	 */
	private void modifyCoordinateNextText(String value) throws Exception {
		List<Element> textList = getFilteredSourceBeanAttributeAsList(
				"//svg:g/svg:g/svg:a/svg:text", "y", value);
		try {
			if (textList.size() > 1) {
				double startY = Double.parseDouble(value);
				double distance = 6.0;
				int counter = 0;
				for (Element elem : textList) {
					switch (counter) {
					case 0:
						counter++;
						elem.attribute("y").setValue(Double.toString(startY));
						break; // il primo elemento non si sposta in quanto
						// quello di partenza che ha la x il valore
						// uguale all'elemento in trasizione
					case 1:
						counter++;
						elem.attribute("y").setValue(
								Double.toString(startY - distance));
						break; // il secondo lo tiro su di distanace px
					case 2:
						counter = 0;
						elem.attribute("y").setValue(
								Double.toString(startY + distance));
						break;// il terzo lo tiro giu di distance px
					default:
						break;
					}
				}
			
			}
		} catch (Exception sbe) {
			log.error("SvgParser::modifyCoordinateNextText: ", sbe);
			throw sbe;
		}

	}

	private void setCDATABean(Element script) throws Exception {

		try {
			script.addAttribute("type", "text/javascript");

			String functionshowDetailString = "function showDetail(evt, stepId){\n"
					+ "\ttop.showDetailStep(stepId);\n" + "}\n";

			// Without an instance the click opens the subprocess detail by processId; with one it
			// lists subprocesses by stepId.
			String functionshowSubProcessString = "function showSubProcess(evt, processId, stepId){\n";
			// no instance
			if (_processInstanceId == 0) {
				functionshowSubProcessString += "\ttop.showDetailSubProcess('',processId);\n";
			} else {
				functionshowSubProcessString += "\ttop.showListSubProcess(stepId);\n";
			}

			functionshowSubProcessString += "}\n";

			script
					.setText("\n" + functionshowDetailString + "\n"
							+ functionshowSubProcessString);
		} catch (Exception sbe) {
			log.error("SvgParser::setCDATABean: ", sbe);
			throw sbe;
		}

	}

	// allarga lo spazio di 70pt o di 2 pollici
	private String getBiggerWidth(String width) {
		if (width.indexOf("pt") != -1) {
			String widthTemp = width.substring(0, width.indexOf("pt"));
			int newWidth = Integer.parseInt(widthTemp) + 70;
			widthTemp = Integer.toString(newWidth) + "pt";
			return widthTemp;
		} else {
			String widthTemp = width.substring(0, width.indexOf("in"));
			double newWidth = Double.parseDouble(widthTemp) + 2;
			widthTemp = Double.toString(newWidth) + "in";
			return widthTemp;
		}
	}

	/**
	 * Builds the process view first, then colours every node from its execution state for
	 * _processInstanceId.
	 */
	public String createProcessInstanceSvgString() throws Exception {
		// reading Process
		createProcessSvgString();

		// loading and cleaning svg document
		List<Element> elementList = getFilteredSourceBeanAttributeAsList(
				"//svg:g/svg:g", "class", NODE_LABEL);

		for (Element element : elementList) {
			String stepName = evalXPathSingleNode(element, "svg:title").getText();
			// the label is already shortened; the group id keeps the full step name
			if (stepName == null || stepName.isEmpty()) {
				stepName = element.attributeValue("id");
			}
			// getting State
			int stateInstanceService = _processInfo
					.getExecutionStateInstanceService(stepName,
							_processInstanceId);
			this.changeNodeState(stateInstanceService, element);
		}

		return _svgDocument.asXML();

	}

	/**
	 * TRANSITION_MISSING and any unlisted state leave the node unchanged.
	 */
	private void changeNodeState(int state, Element element) throws Exception {
		String newColor = null;
		switch (state) { 
		/*
		 * TRANSITION_FAULTED = -5;
		 * TRANSITION_WARNING = -4;
		 * TRANSITION_ACTIVE  = -3;
		 * TRANSITION_DONE    = -2;
		 * TRANSITION_MISSING = -1;*/
		
		case IProcessInfo.TRANSITION_MISSING:
			// no done case
			break;
		case IProcessInfo.TRANSITION_DONE:
			newColor = "#99FF99";
			break;
		case IProcessInfo.TRANSITION_ACTIVE:
			newColor = "#FFFF99";
			break;
		case IProcessInfo.TRANSITION_WARNING:
			newColor = "#FFA500";
			break;
		case IProcessInfo.TRANSITION_FAULTED:
			newColor = "red";
			break;
		}
		
		if(newColor == null)
			return;
		
		Element shape = evalXPathSingleNode(element, "svg:a/svg:polygon"); //process steps
		// A polygon with paths gets fill and stroke, and each path gets fill; a lone polygon gets
		// fill only.
		if (shape != null) {
			List<Element> nodeList = evalXPathNodes(element, "svg:a/svg:path");
			if(!nodeList.isEmpty()) {
				this.changeFillColor(newColor, shape);
				this.changeStrokeColor(newColor, shape);
				for (Element polyLine : nodeList) {
					this.changeFillColor(newColor, polyLine);
				}
			}
			else {
				this.changeFillColor(newColor, shape);
			}
		} else {
			// Start and end nodes are ellipses and get fill only.
			shape = evalXPathSingleNode(element, "svg:a/svg:ellipse"); //process start and end
			if (shape != null) {
				this.changeFillColor(newColor, shape);
			}
		}

	}

	private void changeFillColor(String newColor, Element node)
			throws Exception {
		this.changeStyle("fill:", newColor, node);
	}

	private void changeStrokeColor(String newColor, Element node)
			throws Exception {
		this.changeStyle("stroke:", newColor, node);
	}

	/**
	 * Replaces the value up to the next ';' or the end, e.g. "fill:white;stroke:black" with fill red ->
	 * "fill:red;stroke:black"; if the property is absent it is appended with a trailing ';'.
	 * Without a style attribute the fill or stroke attribute is set instead.
	 */
	private void changeStyle(String attribute, String newStyle, Element node)
			throws Exception {
		String style = node.attributeValue("style");
		if (style != null) {
			int attributePos = style.indexOf(attribute);
			// find the end of the attribute and preserve it
			if (attributePos != -1) {
				int attributeEndPos = style.indexOf(';', attributePos);
				if (attributeEndPos == -1)
					attributeEndPos = style.length();
				style = style.substring(0, attributePos) + attribute + newStyle
						+ style.substring(attributeEndPos);
			} else
				style += (style.isEmpty() || style.endsWith(";") ? "" : ";")
						+ attribute + newStyle + ";";

			try {
				node.attribute("style").setValue(style);
			} catch (Exception e) {
				log.error("SvgParser::changeStyle: ", e);
				throw e;
			}

		} else {
			if (attribute.startsWith("fill")) {
				node.addAttribute("fill", newStyle);
			} else if (attribute.startsWith("stroke")) {
				node.addAttribute("stroke", newStyle);
			}
		}
	}

	
}
