/*
 * Builds DOT text in one builder through startGraph, addNode, addFlow and endGraph, called in that
 * order to form a complete digraph. It then renders any DOT string to SVG bytes by piping it
 * through the dot executable found on the PATH. Failures from dot or from writing the file are
 * logged and rethrown unchecked.
 */
package org.obrinix.graph.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Costruisce il sorgente DOT di un grafo orientato e lo disegna in SVG con il programma dot di
 * Graphviz.
 */
public class Graph {

	private static final Log log = LogFactory.getLog(Graph.class);
	/**
	 * Shared by all the builder methods and never reset, so one Graph instance builds one graph.
	 */
	private StringBuilder _dotSource = new StringBuilder();

	public void startGraph() {
		_dotSource.append("digraph G {\n");
	}

	// node names are quoted: step names carry dots, e.g. org.obrinix.step_v_1
	public void addNode(GraphNode node) {
		_dotSource.append("\t\"" + node.getName() + "\" [label=\"" + node.getLabel()
				+ "\", shape=" + node.getShape() + "];\n");
	}

	public void addFlow(Transition transition) {
		// Edge ends are quoted the same way as node names so that they refer to the same DOT ids.
		_dotSource.append("\t\"" + transition.getFrom() + "\" -> \"" + transition.getTo()
				+ "\";\n");
	}

	public void endGraph() {
		_dotSource.append("}\n");
	}

	public String getDotSource() {
		return _dotSource.toString();
	}

	/**
	 * Runs dot -Tsvg with the DOT text on its standard input and returns what it writes.
	 */
	public byte[] getGraph(String dotSource) {
		try {
			Process dot = new ProcessBuilder("dot", "-Tsvg").start();
			// Closing dot's stdin marks the end of the input; until then dot keeps waiting for
			// more.
			try (OutputStream in = dot.getOutputStream()) {
				in.write(dotSource.getBytes(StandardCharsets.UTF_8));
			}
			// Reads until dot closes stdout, so this returns only after all output is written.
			byte[] svg = dot.getInputStream().readAllBytes();
			String error = new String(dot.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			// A nonzero exit discards the output and puts dot's stderr, such as a syntax error,
			// into the message.
			if (dot.waitFor() != 0) {
				throw new IOException("dot exited with " + dot.exitValue() + ": " + error);
			}
			return svg;
		} catch (IOException | InterruptedException e) {
			log.error("Graph::getGraph: ", e);
			// Both I/O failure and interruption reach callers as IllegalStateException, with the
			// cause kept.
			throw new IllegalStateException(e);
		}
	}

	public void writeGraphToFile(byte[] img, File to) {
		try {
			// Resolving the absolute file first gives a relative bare file name a parent directory
			// to create.
			Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
			Files.write(to.toPath(), img);
		} catch (IOException e) {
			log.error("Graph::writeGraphToFile: ", e);
			throw new IllegalStateException(e);
		}
	}

}
