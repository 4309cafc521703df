package kd.fi.bcm.fel.parser;

import java.util.List;

/**
 * A node of a parsed expression: a number, an operator over its children, or a variable.
 */
public class FelNode {

    private final String text;
    private final List<FelNode> children;

    public FelNode(String text, List<FelNode> children) {
        this.text = text;
        this.children = children;
    }

    public String getText() {
        return text;
    }

    public List<FelNode> getChildren() {
        return children;
    }
}
