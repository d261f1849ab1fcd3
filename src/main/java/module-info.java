/**
 * Declares the common module. It exports the context, beans, crypto, session, validator and util
 * packages, plus the Spring cache, locker, MFA and security packages. It wires three services
 * through ServiceLoader and supplies default implementations for request contexts, bean mapping
 * and validation.
 */
module plus.application.app.common {
	requires java.base;
	requires java.logging;
	requires java.desktop;
	requires jakarta.validation;
	requires org.slf4j;
	requires org.apache.commons.lang3;
	requires spring.core;
	requires spring.expression;
	requires transitive org.aspectj.weaver;
	// Orika is required at compile time but only optionally at run time, and OrikaBeanMapper needs
	// it present to load.
	requires static orika.core;
	requires com.github.benmanes.caffeine;
	exports plus.application.common;
	exports plus.application.common.beans;
	exports plus.application.common.context;
	exports plus.application.common.crypto;
	exports plus.application.common.delayQueue;
	exports plus.application.common.exception;
	exports plus.application.common.session;
	exports plus.application.common.util;
	exports plus.application.common.validator;
	exports plus.application.spring;
	exports plus.application.spring.cache;
	exports plus.application.spring.cache.processor;
	exports plus.application.spring.locker;
	exports plus.application.spring.mfa;
	exports plus.application.spring.security;
	uses plus.application.common.context.RequestContextFactory;
	provides plus.application.common.context.RequestContextFactory with plus.application.common.context.LocalRequestContextFactory;
	uses plus.application.common.beans.IBeanMapper;
	provides plus.application.common.beans.IBeanMapper with plus.application.common.beans.OrikaBeanMapper;
	uses plus.application.common.validator.IValidator;
	// Used with no provider in this module, so lookups find only implementations from other
	// modules on the path.
	uses plus.application.common.session.AppSessionPersist;
	provides plus.application.common.validator.IValidator with plus.application.common.validator.DefaultBeanValidator;
}
