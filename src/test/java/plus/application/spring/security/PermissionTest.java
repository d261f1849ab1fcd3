/*
 * Tests permission checks through a concrete AbstractPermissionInterceptor aspect, plus
 * PermissionUtils reading, lookup and tree building. Res defines three resources with codes, order
 * numbers and A as A1's parent. Admin is a meta-annotation carrying @Permission("A1").
 * NameExecutor grants a method only when its resolved resources contain A. Configuration installs
 * that executor and Res as the enum class before any test runs.
 */
package plus.application.spring.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.annotation.Aspect;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.annotation.AnnotatedElementUtils;

class PermissionTest {

	enum Res implements PermissionResource {
		/**
		 * Declaration order B, A, A1 differs from orderNum, so the tree test shows roots sorted by
		 * orderNum: a (1) before b (2).
		 */
		B("b", 2, null), A("a", 1, null), A1("a1", 0, A);

		final String code;
		final int orderNum;
		final Res parent;

		Res(String code, int orderNum, Res parent) {
			this.code = code;
			this.orderNum = orderNum;
			this.parent = parent;
		}

		public String getName() {
			return name();
		}

		public String getCode() {
			return code;
		}

		public int getOrderNum() {
			return orderNum;
		}

		public PermissionResource getParent() {
			return parent;
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Permission("A1")
	public @interface Admin {
	}

	/**
	 * Allows the methods whose @Permission names A.
	 */
	static class NameExecutor implements IPermissionOpExecutor {
		/**
		 * Plain equality on Res.A: read passes, while write (B) and admin (A1) are denied even
		 * though A1's parent is A.
		 */
		public boolean hasPermission(Method m) {
			return readPermission(m).contains(Res.A);
		}

		public List<PermissionResource> readPermission(Method m) {
			// The merged lookup also resolves @Permission declared through a meta-annotation such
			// as Admin.
			Permission permission = AnnotatedElementUtils.findMergedAnnotation(m, Permission.class);
			// Each name is mapped to the constant of the annotation's enumClass via
			// getPermissionEnum.
			return Arrays.stream(permission.value()).map(name -> (PermissionResource) PermissionUtils.getPermissionEnum(permission.enumClass(), name)).toList();
		}
	}

	@Aspect
	public static class PermissionInterceptor extends AbstractPermissionInterceptor {
	}

	@EnableAspectJAutoProxy
	public static class AopConfig {
	}

	public static class Service {
		@Permission("A")
		public String read() {
			return "read";
		}

		@Permission("B")
		public String write() {
			return "write";
		}

		@Admin
		public String admin() {
			return "admin";
		}
	}

	@BeforeAll
	static void configure() {
		PermissionConfiguration cfg = new PermissionConfiguration();
		cfg.setEnabled(true);
		cfg.setExecutor(new NameExecutor());
		cfg.setEnumClass(Res.class);
		cfg.config();
	}

	@Test
	void deniedMethodsThrow() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AopConfig.class,
				PermissionInterceptor.class, Service.class)) {
			Service service = context.getBean(Service.class);
			assertEquals("read", service.read());
			assertThrows(PermissionException.class, service::write);
			assertThrows(PermissionException.class, service::admin);
		}
	}

	@Test
	void readsResourcesAndBuildsSortedTree() {
		// All three methods are read, including A1 reached through Admin.
		assertEquals(Set.of(Res.A, Res.B, Res.A1), new HashSet<>(PermissionUtils.readClass(Service.class)));
		assertSame(Res.A1, PermissionUtils.getPermissionEnum(Res.class, "A1"));
		assertNull(PermissionUtils.getPermissionEnum(Res.class, "C"));

		// Input order B, A1, A: A1 is attached under A. The roots come out as a, b, and B has no
		// children.
		List<PermissionResourceNode> roots = PermissionUtils.convertToTree(List.of(Res.B, Res.A1, Res.A));
		assertEquals(List.of("a", "b"), roots.stream().map(PermissionResourceNode::getCode).toList());
		assertEquals(List.of("a1"), roots.get(0).getChildren().stream().map(PermissionResourceNode::getCode).toList());
		assertEquals(0, roots.get(1).getChildren().size());
	}
}
