package plus.application.spring;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

import plus.application.common.context.DefaultRequestContextFactory;
import plus.application.common.context.RequestContext;
import plus.application.common.util.StringUtil;

/**
 * Builds cache, lock and MFA keys. A key is plain text with <code>${...}</code> SpEL parts, e.g.
 * <code>user:${#id}</code>; the method's arguments are variables named after its parameters
 * (callers compile with -parameters), <code>$id</code> alone stands for <code>${#id}</code>, and
 * <code>#root.userId</code> is the session id of the current request context.
 */
public class ExpressionKeyUtils {
	private static final ExpressionParser parser = new SpelExpressionParser();
	private static final TemplateParserContext templateContext = new TemplateParserContext("${", "}");
	private static final ParameterNameDiscoverer nameDiscoverer = new DefaultParameterNameDiscoverer();
	/**
	 * <code>$name</code> not followed by <code>{</code>.
	 */
	private static final Pattern bareArgument = Pattern.compile("\\$(?!\\{)(\\w+)");

	private ExpressionKeyUtils() {
	}

	/**
	 * ("user", 1, "a") gives "user:1:a".
	 */
	public static String buildKeyByArgs(String prefix, Object... args) {
		StringBuilder key = new StringBuilder(prefix);
		if (args != null) {
			for (Object arg : args) {
				key.append(':').append(arg);
			}
		}
		return key.toString();
	}

	/**
	 * An empty key is built from the method and the arguments. userScope puts the current user id
	 * in front of the key. method and args may be null when the key names no argument.
	 */
	public static String buildKey(String key, boolean userScope, Method method, Object[] args) {
		KeyRoot root = new KeyRoot(currentUserId());
		String built;
		if (StringUtil.isEmpty(key)) {
			built = buildKeyByArgs(method.getDeclaringClass().getSimpleName() + "." + method.getName(), args);
		} else {
			StandardEvaluationContext context = new StandardEvaluationContext(root);
			String[] names = method == null ? null : nameDiscoverer.getParameterNames(method);
			for (int i = 0; names != null && i < names.length; i++) {
				context.setVariable(names[i], args[i]);
			}
			String template = bareArgument.matcher(key).replaceAll("\\${#$1}");
			built = parser.parseExpression(template, templateContext).getValue(context, String.class);
		}
		return userScope ? root.getUserId() + ":" + built : built;
	}

	private static String currentUserId() {
		RequestContext context = DefaultRequestContextFactory.getRequestContext();
		return context == null ? null : context.getSessionID();
	}

	/**
	 * The root object of key expressions.
	 */
	public static class KeyRoot {
		private final String userId;

		KeyRoot(String userId) {
			this.userId = userId;
		}

		public String getUserId() {
			return userId;
		}
	}
}
