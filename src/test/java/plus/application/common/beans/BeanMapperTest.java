/*
 * Pins BeanMapper's copy rules and the bean transformers on Person and its subclass PersonDto.
 * copy overwrites every property, nulls included, merge leaves a target property alone where the
 * source holds null, and copyList maps each element in order. The transformer test converts both
 * ways, gets an empty list for null input, and expects TransformerFactory to return the same
 * instance for a class each time.
 */
package plus.application.common.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BeanMapperTest {

	public static class Person {
		private String name;
		private Integer age;

		public Person() {
		}

		public Person(String name, Integer age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}

	public static class PersonDto extends Person {
	}

	public static class PersonTransformer extends AbstractTransformer<Person, PersonDto> {
		public PersonTransformer() {
			super(Person.class, PersonDto.class);
		}
	}

	@Test
	void copiesMergesAndCopiesLists() {
		PersonDto dto = BeanMapper.copy(new Person("neo", 30), PersonDto.class);
		assertEquals("neo", dto.getName());
		assertEquals(30, dto.getAge());

		// Copying into an existing object overwrites age with the source's null.
		BeanMapper.copy(new Person("trinity", null), dto);
		assertEquals("trinity", dto.getName());
		assertEquals(null, dto.getAge());

		dto.setAge(31);
		// merge skips the source's null age, so 31 survives while the name is replaced.
		BeanMapper.merge(new Person("smith", null), dto);
		assertEquals("smith", dto.getName());
		assertEquals(31, dto.getAge());

		List<PersonDto> list = BeanMapper.copyList(List.of(new Person("a", 1), new Person("b", 2)), PersonDto.class);
		assertEquals(List.of("a", "b"), list.stream().map(Person::getName).toList());
	}

	@Test
	void transformersProduceAndConsumeLists() {
		// createDefault needs only the two classes; produces yields PersonDto objects and consumes
		// turns them back into plain Person objects, the exact classes the assertions check.
		IBeanTransformer<Person, PersonDto> transformer = IBeanTransformer.createDefault(Person.class, PersonDto.class);
		List<PersonDto> dtos = transformer.produces(List.of(new Person("neo", 30)));
		assertEquals(PersonDto.class, dtos.get(0).getClass());
		assertEquals(Person.class, transformer.consumes(dtos).get(0).getClass());
		assertTrue(transformer.produces(null).isEmpty());
		assertSame(TransformerFactory.getInstance(PersonTransformer.class), TransformerFactory.getInstance(PersonTransformer.class));
	}
}
