/*
 * Parses a small text language of device conditions and evaluates it against a Client. The static
 * evaluate runs three passes in order: uglify makes the implicit "is" and "and" explicit,
 * symbolize swaps keywords for single characters and drops spaces, and parse builds a tree that
 * the private evaluate walks. For example "pgmobile since 3.7" becomes "is pgmobile and since 3.7
 * ", then "=pgmobile&>3.7", then an and-node over an is-leaf and a since-leaf.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.List;

public class Expression {

	/**
	 * One-character codes that symbolize writes for each keyword; parse and evaluate switch on
	 * them.
	 */
	private static final char _OPEN = '(', _CLOSE = ')', _AND = '&', _OR = '|', _IS = '=', _SINCE = '>', _PRIOR = '<',
			_ON = '^';
	private static final String OPEN = "(", CLOSE = ")", AND = "and", OR = "or", IS = "is", SINCE = "since",
			PRIOR = "prior", ON = "on";

	/**
	 * Leaves carry an operator and a value, and/or nodes carry the operator and two children; a
	 * node that never received an operator evaluates to false.
	 */
	private char operator;
	private String value;
	private List<Expression> children;

	public Expression() {
		this("");
	}

	public Expression(String value) {
		this.value = value;
		this.children = new ArrayList<>();
	}

	public String toString() {
		return Utils.isNotEmpty(value) ? operator + value : operator + children.toString();
	}

	/**
	 * Prints each intermediate form to standard output before evaluating.
	 */
	public static boolean evaluate(String expression, Client client) {
		String s = uglify(expression);
		System.out.println(s);
		s = symbolize(s);
		System.out.println(s);
		Expression e = parse(s);
		System.out.println(e);
		return e.evaluate(client);
	}

	// Makes implicit operators explicit: 'is' before bare words, 'and' between consecutive conditions
	private static String uglify(String expression) {
		// Padding the parentheses makes them separate tokens after the whitespace split.
		String prettified = expression.replace(OPEN, " " + OPEN + " ").replace(CLOSE, " " + CLOSE + " ");
		String[] tokens = prettified.split("\\s+");
		String uglified = "";
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// A value or a closing parenthesis ends a condition
			boolean afterCondition = i > 0 && (tokens[i - 1].equals(CLOSE)
					|| Utils.isNotEmpty(tokens[i - 1]) && !isKeyword(tokens[i - 1]));
			// A bare word not preceded by an operator gets "is", plus "and" when it follows a
			// finished condition.
			if (Utils.isNotEmpty(token) && !isKeyword(token) && (i == 0 || !isOperator(tokens[i - 1])))
				uglified += (afterCondition ? AND + " " : "") + IS + " ";
			else if ((isOperator(token) || token.equals(OPEN)) && afterCondition)
				uglified += AND + " ";
			uglified += token + " ";
		}
		return uglified;
	}

	private static boolean isKeyword(String token) {
		return token.equals(OPEN) || token.equals(CLOSE) || token.equals(AND) || token.equals(OR) || isOperator(token);
	}

	private static boolean isOperator(String token) {
		return token.equals(IS) || token.equals(SINCE) || token.equals(PRIOR) || token.equals(ON);
	}

	private static String symbolize(String uglified) {
		// Keywords are replaced only between non-word characters, so the 'or' inside 'prior' is
		// kept; a leading space lets the first keyword match too. Spaces are dropped only afterwards.
		String tmp = (" " + uglified).replaceAll("([^\\w])" + AND + "([^\\w])", "$1" + _AND + "$2");
		tmp = tmp.replaceAll("([^\\w])" + OR + "([^\\w])", "$1" + _OR + "$2");
		tmp = tmp.replaceAll("([^\\w])" + IS + "([^\\w])", "$1" + _IS + "$2");
		tmp = tmp.replaceAll("([^\\w])" + SINCE + "([^\\w])", "$1" + _SINCE + "$2");
		tmp = tmp.replaceAll("([^\\w])" + PRIOR + "([^\\w])", "$1" + _PRIOR + "$2");
		tmp = tmp.replaceAll("([^\\w])" + ON + "([^\\w])", "$1" + _ON + "$2");
		return tmp.replace(" ", "");
	}

	private static Expression parse(String symbolized) {
		Expression e = new Expression();
		for (int i = 0; i < symbolized.length(); i++) {
			char c = symbolized.charAt(i);
			switch (c) {
			// the part parsed so far is the left operand, the rest of the string the right one
			case _AND:
			// Because the right side is the whole remaining string, and and or have equal
			// precedence and group to the right: "=a|=b&=c" is read as a or (b and c).
			case _OR:
				Expression composed = new Expression();
				composed.operator = c;
				composed.children.add(e);
				composed.children.add(parse(symbolized.substring(++i, symbolized.length())));

				return composed;
			// The parenthesised group replaces e, and i jumps to its ')' so the loop resumes after
			// it.
			case _OPEN:
				int closeIndex = indexOfClose(symbolized, i);
				e = parse(symbolized.substring(++i, closeIndex));
				i = closeIndex;
				break;
			case _IS:
			case _SINCE:
			case _PRIOR:
			case _ON:
				// The operand runs until the first character that is neither a word character nor
				// '.', so "3.7" stays one value; i is set just before that character.
				int wordIndex = indexOfWord(symbolized, i + 1);
				e = parse(symbolized.substring(++i, wordIndex));
				e.operator = c;
				i = wordIndex - 1;
				break;
			default:
				e.value += c;
			}
		}
		return e;
	}

	/**
	 * Depth counting starts at the '(' itself, so the match is the ')' that brings depth back to
	 * zero; with no match, the -1 makes the caller's substring throw.
	 */
	private static int indexOfClose(String expression, int open) {
		int depth = 0;
		for (int i = open; i < expression.length(); i++) {
			switch (expression.charAt(i)) {
			case _OPEN:
				depth++;
				break;
			case _CLOSE:
				depth--;
				if (depth == 0)
					return i;
				break;
			}
		}
		return -1;
	}

	private static int indexOfWord(String expression, int start) {
		int i = start;
		for (; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (("" + c).matches("[^\\w\\.]"))
				break;
		}
		return i;
	}

	/**
	 * And-nodes stop calling children once one is false, or-nodes once one is true; leaves hand
	 * their value to the Client method for their operator.
	 */
	private boolean evaluate(Client client) {
		boolean res = false;
		switch (operator) {
		case _AND:
			res = true;
			for (Expression child : children)
				res = res && child.evaluate(client);
			break;
		case _OR:
			res = false;
			for (Expression child : children)
				res = res || child.evaluate(client);
			break;
		case _IS:
			res = client.is(value);
			break;
		case _SINCE:
			res = client.since(value);
			break;
		case _PRIOR:
			res = client.prior(value);
			break;
		case _ON:
			res = client.on(value);
		}
		return res;
	}

	/**
	 * Demo run that builds a client and prints whether a sample expression matches it.
	 */
	public static void main(String[] args) {
		Client client = new Client("pgmobile", "3.7", "iPhone");
		String result = client.toString();
		String expression = "(pgmobile and ((since 3.7 on iPhone) or (prior 3.1 on windowsphone))) or (89mobile since 1.5 on iPhone)";
		result += evaluate(expression, client) ? " matches " : " does not match ";
		result += expression;
		System.out.println(result);
	}

}
