/*
 * Holds an ordered list of expressions, which may include nested blocks, and renders them as
 * SPARQL text. Every insertion goes through add(Expr), which stamps a 1-based position from the
 * current list size and gives terms this block's level, so setExprs renumbers all positions by
 * clearing and re-adding. toString groups consecutive expressions that share a graph into one
 * GRAPH section and wraps child blocks in OPTIONAL.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Block extends Expr {
	private List<Expr> exprs = new ArrayList<Expr>();
	
	public Block(int level, boolean optional) {
		super(level, optional);
	}
	
	public Block copy() {
		// The clone gets its own list but holds the same Expr objects, whose positions are
		// reassigned as they are re-added.
		Block clone = new Block(level, optional);
		clone.setExprs(getExprs());
		return clone;
	}

	/**
	 * Blank or whitespace-only text adds nothing; the new term's level is then overwritten by
	 * add(Expr) with this block's level.
	 */
	public void add(String expr) {
		expr = expr.trim();
		if (!expr.equals("")) {
			Term termObj = new Term(level + 1, false);
			termObj.setTerm(expr);
			add(termObj);
		}
	}
	
	public void add(Expr exprObj) {
		if (exprObj instanceof Term) {
			exprObj.setLevel(level);
		}
		// Positions are 1-based, so the third expr added gets position 3.
		exprObj.setPosition(exprs.size() + 1);
		
		exprs.add(exprObj);
	}
	
	public void addAll(Collection<Expr> exprs) {
		for (Expr term : exprs) {
			add(term);
		}
	}

	public List<Expr> getExprs() {
		return exprs;
	}

	public void setExprs(List<Expr> exprs) {
		this.exprs.clear();
		addAll(exprs);
	}

	@Override
	public String toString() {
		return toString(level);
	}
	
	public String toString(int level) {
		String indent = getIndent(level);
		StringBuilder sb = new StringBuilder();
		String currentGraph = null;
		for (Expr expr : exprs) {
			String graph = expr.getGraph();
			if (graph != null) {
				expr = expr.clone();	// Clone so that the original expr keeps its graph
				expr.removeGraph();
				
				// A change of graph closes the previous GRAPH section before opening the next one;
				// a graph-less expr also closes any open section.
				if (!graph.equals(currentGraph)) {
					if (currentGraph != null) {
						sb.append(indent);
						sb.append("}");
					}
					
					sb.append(indent);
					// A graph written with the "@graph:" prefix is emitted as a variable starting
					// with ?g.
					sb.append("GRAPH " + graph.replace("@graph:", "?g") + " {\n");
					currentGraph = graph;
				}
			} else {
				if (currentGraph != null) {
					sb.append(indent);
					sb.append("}\n");
					currentGraph = null;
				}
			}
			
			if (expr instanceof Block) {
				Block block = (Block) expr;
				sb.append(indent);
				sb.append("OPTIONAL {\n");
				sb.append(block.toString());
				sb.append(indent);
				sb.append("}");
			} else {
				sb.append(indent);
				sb.append(expr);
			}
			sb.append("\n");
		}
		
		if (currentGraph != null) {
			sb.append(indent);
			sb.append("}\n");
		}
		
		return sb.toString();
	}

	private String getIndent(int level) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

	public List<Block> getChildBlocks() {
		List<Block> blocks = new ArrayList<Block>();
		for (Expr expr : getExprs()) {
			if (expr instanceof Block) {
				blocks.add((Block) expr);
			}
		}
		
		return blocks;
	}
	
	/*
	 * Returns a list of all children of this block. Children blocks
	 * are flattened.
	 * 
	 */
	public List<Expr> getAllChildrenRecurisvely() {
		return getAllChildrenRecursively(this);
	}
	
	/**
	 * Each child block stays as an entry, and its own children are appended after all of this
	 * block's exprs, so nested members are not placed next to their block.
	 */
	private List<Expr> getAllChildrenRecursively(Block block) {
		List<Expr> exprs = new ArrayList<Expr>(block.getExprs());
		for (Block childBlock : block.getChildBlocks()) {
			exprs.addAll(getAllChildrenRecursively(childBlock));
		}
		
		return exprs;
	}

	/**
	 * Only this block's direct terms are searched; the index of the first match is returned, or -1
	 * if none matches.
	 */
	public int getTermObjectIndex(String text) {
		for (int i = 0; i < getExprs().size(); i++) {
			if (getExprs().get(i) instanceof Term) {
				Term term = (Term) getExprs().get(i);
				if (term.getObject() != null && term.getObject().contains(text)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Expr clone() {
		return copy();
	}
}
