/*
 * A leaf node for a variable: its name is the text, and it has no children.
 */
package kd.fi.bcm.fel.parser;

import java.util.Collections;

public class VarAstNode extends FelNode {

    public VarAstNode(String name) {
        super(name, Collections.emptyList());
    }
}
