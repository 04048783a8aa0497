package app.render;

/**
 * The context a tree of nodes is drawn with; Node.applyContext hands it down the tree.
 */
public class RenderContext {
}
