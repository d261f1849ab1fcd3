/*
 * Static helpers that find methods marked with @Permission, gather their resources through the
 * configured executor, look up enum constants by name, and arrange resources into sorted trees by
 * following getParent links. readClass and getPermissionEnum read the published
 * PermissionConfiguration. The tree code casts every resource and parent to Enum and keys nodes by
 * constant name.
 */
package plus.application.spring.security;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

public class PermissionUtils {

	private PermissionUtils() {}
	
	public static List<Method> getAllPermissionMethods(Class<?> clazz) {
		List<Method> methods=new ArrayList<Method>();
		// doWithMethods also walks the superclass chain, so inherited methods are included; the
		// filter keeps only the permission-marked ones.
		ReflectionUtils.doWithMethods(clazz,methods::add,m->assignFromPermission(m));
		return methods;
	}
	
	// Also accepts methods carrying an annotation that is itself meta-annotated with @Permission
	public static boolean assignFromPermission(Method m) {
		if(m.isAnnotationPresent(Permission.class)) return true;
		for(Annotation annotation:m.getAnnotations()) {
			// Only one level of meta-annotation is checked, so an annotation two steps removed
			// from @Permission does not count.
			boolean flag=annotation.annotationType().isAnnotationPresent(Permission.class);
			if(flag) return true;
		}
		return false;
	}
	
	public static List<PermissionResource> readClass(Class<?> clazz){
		List<Method> methods=getAllPermissionMethods(clazz);
		if(methods.isEmpty()) return Collections.emptyList();
		List<PermissionResource> rs=new ArrayList<PermissionResource>();
		for(Method m:methods) {
			// An executor may return null or an empty list for a method, and that method is
			// skipped. Results keep the order of the methods.
			List<PermissionResource> resList=PermissionConfiguration.getInstance().getExecutor().readPermission(m);
			if(resList==null || resList.isEmpty()) continue;
			rs.addAll(resList);
		}
		return rs;
	}
	
	public static <T extends PermissionResource> T getPermissionEnum(Class<T> enumClass, String enumName) {
		// A missing enumClass or the annotation's placeholder default falls back to the enum class
		// of the active configuration.
		if(enumClass==null || enumClass==UnkownPermissionResource.class) {
			PermissionConfiguration cfg=PermissionConfiguration.getInstance();
			enumClass=(Class<T>)(cfg==null?null:cfg.getEnumClass());
		}
		if(!enumClass.isEnum()) {
			throw new IllegalArgumentException("EnumClass must be enum");
		}
		Enum permEnum=null;
		// Linear scan by constant name; a name that matches nothing returns null instead of
		// throwing.
		for(PermissionResource permRes: enumClass.getEnumConstants()) {
			Enum tmp=(Enum)permRes;
			if(tmp.name().equals(enumName)) {
				permEnum=tmp;
				break;
			}
		}
		return (T)permEnum;
	}
	
	/**
	 * Works in two passes: first every resource and each of its ancestors gets a node keyed by
	 * enum name, then each node is linked under its parent. Example: with A whose parent is B,
	 * nodeMap holds A and B, B's children become [A], and the roots are [B].
	 */
	public static List<PermissionResourceNode> convertToTree(List<? extends PermissionResource> resources) {
		Map<String, PermissionResourceNode> nodeMap = new HashMap<>();
		for(PermissionResource resource:resources) {
			fillToNodeMap(resource,nodeMap);
		}
		List<PermissionResourceNode> rootNodes =new ArrayList<>();
		for(PermissionResource resource:resources) {
			buildResourceNode(resource,nodeMap,rootNodes);
		}
		sortResourceNodes(rootNodes);
		return rootNodes;
	}

	private static void buildResourceNode(PermissionResource resource, Map<String, PermissionResourceNode> nodeMap, List<PermissionResourceNode> rootNodes) {	
		PermissionResourceNode n = nodeMap.get(((Enum)resource).name());
		if(resource.getParent()!=null) {
			PermissionResourceNode parentNode = nodeMap.get(((Enum)resource.getParent()).name());
			// The contains checks keep a node from being added twice when several resources share
			// ancestors or one resource is listed twice.
			if(!parentNode.getChildren().contains(n))
				parentNode.getChildren().add(n);
			buildResourceNode(resource.getParent(),nodeMap,rootNodes);
		}else if(!rootNodes.contains(n)){
			rootNodes.add(n);
		}
	}
	
	private static void fillToNodeMap(PermissionResource resource,Map<String, PermissionResourceNode> nodeMap) {
		PermissionResourceNode node=new PermissionResourceNode(resource.getCode(),resource.getName(),resource.getType(),resource.getOrderNum());
		// Keys use only the constant name, so constants of different enums with the same name
		// share one node, and the last one written wins.
		nodeMap.put(((Enum)resource).name(), node);
		if(resource.getParent()!=null) {
			fillToNodeMap(resource.getParent(),nodeMap);
		}
		
	}
	
	private static void sortResourceNodes(List<PermissionResourceNode> nodes) {
        if (nodes == null || nodes.isEmpty())
            return;
        // Sorts ascending by order number at each level, then recurses into every child list.
        nodes.sort((a, b) -> a.getOrderNum().compareTo(b.getOrderNum()));
        for (PermissionResourceNode child : nodes) {
            sortResourceNodes(child.getChildren());
        }
	}
	
}
